/*
 * Classifies ad-type strings by comparing an upper-cased copy with the constants below, so "cpi"
 * and "CPI" match alike, and a null type always yields false. The offerwall checks cover the plain
 * types and the sponsorship checks cover the SP_ prefixed ones.
 */
package com.fendabex.drariria.core.model.adv;

public class AdType {
  public final static String ADTYPE_CPI = "CPI";
  public final static String ADTYPE_CPE = "CPE";
  public final static String ADTYPE_CPCA = "CPCA";
  public final static String ADTYPE_CPA = "CPA";
  public final static String ADTYPE_CPS = "CPS";
  
  public final static String ADTYPE_SP_CPCA = "SP_CPCA";
  public final static String ADTYPE_SP_CPA = "SP_CPA";
  public final static String ADTYPE_SP_CPI = "SP_CPI";
  public final static String ADTYPE_SP_CPE = "SP_CPE";
  public final static String ADTYPE_SP_CPS = "SP_CPS";
  
  public final static String OFFERWALL_CONFIG_RECOMMEND = "RECOMMEND";
  
  /**
   * Accepts CPI, CPE, CPA and CPS. CPCA is not among them, so an offerwall test for CPCA has to go
   * through isOfferwallCPCA.
   */
  public static boolean isOfferwall(String adType) {
    if (adType == null) {
      return false;
    }
    
    // Reassigns only the parameter to its upper-cased form. The caller's string is unchanged,
    // since Java strings are immutable.
    adType = adType.toUpperCase();
    return (adType.equals(ADTYPE_CPI) || adType.equals(ADTYPE_CPE) || adType.equals(ADTYPE_CPA) || adType.equals(ADTYPE_CPS));
  }
  
  public static boolean isOfferwallCPI(String adType) {
    if (adType == null) {
      return false;
    }
    adType = adType.toUpperCase();
    return adType.equals(ADTYPE_CPI);
  }
  
  /**
   * Unlike the other checks, it does not upper-case its input, so "cpe" returns false while "CPE"
   * returns true.
   */
  public static boolean isOfferwallCPI_E(String adType) {
    return  (adType != null && (adType.equals(ADTYPE_CPI) || adType.equals(ADTYPE_CPE)));
  }
  
  public static boolean isOfferwallCPE(String adType) {
    if (adType == null) {
      return false;
    }
    adType = adType.toUpperCase();
    return adType.equals(ADTYPE_CPE);
  }
  
  public static boolean isOfferwallCPCA(String adType) {
    if (adType == null) {
      return false;
    }
    adType = adType.toUpperCase();
    return adType.equals(ADTYPE_CPCA);
  }
  
  public static boolean isOfferwallCPA(String adType) {
    if (adType == null) {
      return false;
    }
    adType = adType.toUpperCase();
    return adType.equals(ADTYPE_CPA);
  }
  
  public static boolean isOfferwallCPS(String adType) {
    if (adType == null) {
      return false;
    }
    adType = adType.toUpperCase();
    return adType.equals(ADTYPE_CPS);
  }
  
  /**
   * Accepts SP_CPA, SP_CPS and SP_CPCA only. For example, "sp_cpi" becomes "SP_CPI", which matches
   * none of the three, so SP_CPI and SP_CPE both return false here.
   */
  public static boolean isSponsorship(String adType) {
    if (adType == null) {
      return false;
    }
    adType = adType.toUpperCase();
    return (adType.equals(ADTYPE_SP_CPA) || adType.equals(ADTYPE_SP_CPS) || adType.equals(ADTYPE_SP_CPCA));
  }
  
  public static boolean isSponsorshipCPS(String adType) {
    if (adType == null) {
      return false;
    }
    adType = adType.toUpperCase();
    return adType.equals(ADTYPE_SP_CPS);
  }
  
  public static boolean isSponsorshipCPA(String adType) {
    if (adType == null) {
      return false;
    }
    adType = adType.toUpperCase();
    return adType.equals(ADTYPE_SP_CPA);
  }
  
  public static boolean isSponsorshipCPCA(String adType) {
    if (adType == null) {
      return false;
    }
    adType = adType.toUpperCase();
    return adType.equals(ADTYPE_SP_CPCA);
  }
}
