package dev.valvidex.util;

/**
 * Berechnet benötigte XP für das nächste Level.
 *
 * Typen:
 *   FLAT        → immer {@code base} XP pro Level
 *   LINEAR      → {@code base} + level * {@code linearFactor}
 *   EXPONENTIAL → {@code base} * {@code expFactor}^level
 */
public final class XpFormula {

    public enum FormulaType { FLAT, LINEAR, EXPONENTIAL }

    private final FormulaType type;
    private final long base;
    private final long linearFactor;
    private final double expFactor;

    public XpFormula(FormulaType type, long base, long linearFactor, double expFactor) {
        this.type = type;
        this.base = base;
        this.linearFactor = linearFactor;
        this.expFactor = expFactor;
    }

    /**
     * XP, die für den Aufstieg von {@code level} zu {@code level+1} benötigt wird.
     */
    public long xpForLevel(int level) {
        return switch (type) {
            case FLAT        -> base;
            case LINEAR      -> base + (long) level * linearFactor;
            // The cast truncates toward zero, and results beyond the long range clamp to
            // Long.MAX_VALUE; with base 100 and expFactor 1.5, level 3 yields 337.
            case EXPONENTIAL -> (long) (base * Math.pow(expFactor, level));
        };
    }

    /** Gesamt-XP, die von Level 0 bis zum Erreichen von {@code targetLevel} benötigt wird. */
    public long totalXpForLevel(int targetLevel) {
        long total = 0;
        // A targetLevel of zero or below returns 0.
        for (int lvl = 0; lvl < targetLevel; lvl++) {
            total += xpForLevel(lvl);
        }
        return total;
    }

    /** Fortschrittsanteil (höchstens 1.0) für den aktuellen Level-Balken. */
    public double progressFraction(int level, long currentXp) {
        long needed = xpForLevel(level);
        // A non-positive requirement counts as a full bar and avoids dividing by zero.
        if (needed <= 0) return 1.0;
        return Math.min(1.0, (double) currentXp / needed);
    }

    /**
     * Baut eine visuelle XP-Leiste aus gefüllten (grün) und leeren (grau) Blöcken.
     *
     * @param fraction 0.0–1.0
     * @param length   Gesamtbreite der Leiste in Zeichen
     */
    public static String buildProgressBar(double fraction, int length) {
        // Rounds to the nearest block; 0.45 over 10 gives 5 filled. Fractions above 1.0 make empty
        // negative, which repeat would reject without the clamp.
        int filled = (int) Math.round(fraction * length);
        int empty  = length - filled;
        return "§a" + "█".repeat(Math.max(0, filled))
                + "§8" + "░".repeat(Math.max(0, empty));
    }
}
