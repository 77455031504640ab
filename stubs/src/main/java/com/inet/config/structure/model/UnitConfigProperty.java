// Stand-in for the host server's API.
package com.inet.config.structure.model;

/** Holder of the units a number property offers. */
public class UnitConfigProperty {
    /** A unit: display value = stored value (base unit) * factor. */
    public static class Unit {
        private final double factor;
        private final String name;

        public Unit(double factor, String name) {
            this.factor = factor;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
