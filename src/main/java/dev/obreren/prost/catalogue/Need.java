package dev.obreren.prost.catalogue;

import java.util.Locale;

/** What a challenge needs from the world, checked together by the draw. */
public enum Need {
    NETHER("nether"), END("end"), NIGHT("night"), DAY("day"), RAIN("rain"), THUNDER("thunder");

    final String key;

    Need(String key) {
        this.key = key;
    }

    static Need of(String key) {
        // Null becomes "", which matches no key, so null is returned. Case and surrounding spaces
        // are ignored: " Nether " gives NETHER.
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        for (Need n : values()) if (n.key.equals(k)) return n;
        return null;
    }
}
