/*
 * Has no setters, so its values arrive only through reflective JSON mapping; new UnitStatus()
 * reads unitId null and active false.
 */
package com.fendabex.drariria.model;

/**
 * The status of a unit as the server answers it: whether the unit can serve ads now.
 */
public class UnitStatus {
    private String unitId;
    private boolean active;

    public UnitStatus() {
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        // Meant for logs; a null id prints as 'null' inside the quotes.
        return "UnitStatus{" +
                "unitId='" + unitId + '\'' +
                ", active=" + active +
                '}';
    }
}
