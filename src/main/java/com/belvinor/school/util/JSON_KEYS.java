/*
 * Holds one JSON key string, msisdn, as a constant.
 */
package com.belvinor.school.util;

import java.io.Serializable;

public interface JSON_KEYS extends Serializable {

    String MSISDN = "msisdn";
}
