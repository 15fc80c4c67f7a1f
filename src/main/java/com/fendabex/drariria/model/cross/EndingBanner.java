package com.fendabex.drariria.model.cross;

/**
 * The answer of a cross-promotion call. No caller reads it, so it holds no field.
 */
public class EndingBanner {
}
