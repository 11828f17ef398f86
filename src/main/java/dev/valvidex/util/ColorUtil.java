package dev.valvidex.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class ColorUtil {

    private ColorUtil() {}

    /** Text with {@code &} colour codes, or the {@code §} codes of XpFormula.buildProgressBar, as a Component. */
    public static Component color(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text.replace('§', '&'));
    }
}
