/*
 * Reports the device model and maps the build's brand string onto one of a fixed set of brand
 * names, falling back to "other".
 */
package com.welrario.fingerprintcompat.compatible;

import android.os.Build;

public class BrandUtil {

  public static final String XIAOMI = "Xiaomi";
  public static final String HUAWEI = "Huawei";
  public static final String OPPO = "Oppo";
  public static final String MEIZU = "Meizu";
  public static final String LENOVO = "Lenovo";
  public static final String HONOR = "HONOR";
  public static final String OTHER = "other";
  public static final String ONEPLUS = "OnePlus";
  public static final String VIVO = "vivo";
  public static final String SAMSUNG = "samsung";
  public static final String ZTE = "zte";
  public static final String LG = "LG";
  public static final String SONY = "sony";
  public static final String COOLPAD = "coolpad";

  public static String getMobileType() {
    String model = Build.MODEL;
    // Raw Build.MODEL, unchanged.
    return model;
  }

  /**
   * Returns the constant's own spelling, not the device's string: a brand of HUAWEI yields Huawei.
   * Only Xiaomi is matched case-sensitively, so a brand reported as xiaomi falls through to OTHER.
   * Every other name is compared ignoring case.
   */
  public static String getBrand() {
    String brand = Build.BRAND;
    if(brand.equals(XIAOMI))
      return XIAOMI;
    else if(brand.equalsIgnoreCase(HUAWEI)) {
      return HUAWEI;
    } else if(brand.equalsIgnoreCase(MEIZU)) {
      return MEIZU;
    } else if(brand.equalsIgnoreCase(OPPO)) {
      return OPPO;
    } else if(brand.equalsIgnoreCase(HONOR)) {
      return HONOR;
    } else if(brand.equalsIgnoreCase(ONEPLUS)) {
      return ONEPLUS;
    } else if(brand.equalsIgnoreCase(VIVO)) {
      return VIVO;
    } else if(brand.equalsIgnoreCase(SAMSUNG)) {
      return SAMSUNG;
    } else if(brand.equalsIgnoreCase(LENOVO)) {
      return LENOVO;
    } else if(brand.equalsIgnoreCase(ZTE)) {
      return ZTE;
    } else if(brand.equalsIgnoreCase(LG)) {
      return LG;
    } else if(brand.equalsIgnoreCase(SONY)) {
      return SONY;
    } else if(brand.equalsIgnoreCase(COOLPAD)) {
      return COOLPAD;
    } else {
      return OTHER;
    }
  }
}
