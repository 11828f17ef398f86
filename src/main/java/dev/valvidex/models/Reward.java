package dev.valvidex.models;

/** One reward of a level, as read from config.yml's rewards section. */
public class Reward {

    public enum RewardType { COMMAND, MESSAGE, ITEM }

    private final RewardType type;
    private final String value;

    public Reward(RewardType type, String value) {
        this.type = type;
        this.value = value;
    }

    public RewardType getType() { return type; }
    public String getValue() { return value; }
}
