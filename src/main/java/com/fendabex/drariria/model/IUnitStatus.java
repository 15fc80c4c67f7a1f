/*
 * Check error before status: on failure the empty status reads unitId null and active false.
 */
package com.fendabex.drariria.model;

import com.fendabex.drariria.DraririaError;

/**
 * The answer of Drariria.getUnitStatus, on the main thread. error is null on success; on error the
 * status is an empty UnitStatus.
 */
public interface IUnitStatus {
    void onResult(DraririaError error, UnitStatus status);
}
