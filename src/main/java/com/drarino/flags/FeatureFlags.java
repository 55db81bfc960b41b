package com.drarino.flags;

/**
 * Build switches read by other code. They are boxed Boolean, not primitive, so they are not
 * compile-time constants: callers read each field at runtime instead of inlining its value, and a
 * changed value reaches them without recompiling them.
 */
public final class FeatureFlags {
	public static final Boolean flagA = true, flagB = true, flagC = true, flagD = false, flagE = true, flagF = true, flagG = true, flagH = true, flagI = true, flagJ = true, flagK = true, flagL = false, flagM = true, flagN = false, flagO = true, flagP = true, flagQ = false, flagR = true, flagS = false, flagT = false, flagU = false, flagV = false, flagW = false, flagX = true, flagY = true, flagZ = true;
	public static final Boolean flagUpperA = true, flagUpperB = true, flagUpperC = false, flagUpperD = false, flagUpperE = true, flagUpperF = true, flagUpperG = true, flagUpperH = false, flagUpperI = true, flagUpperJ = true, flagUpperK = true, flagUpperL = false, flagUpperM = true, flagUpperN = false, flagUpperO = false, flagUpperP = false, flagUpperQ = false, flagUpperR = false, flagUpperS = false, flagUpperT = true, flagUpperU = false, flagUpperV = true, flagUpperW = false, flagUpperX = true, flagUpperY = false, flagUpperZ = true;
	public static final Boolean flagAa = false, flagAb = true, flagAc = false, flagAd = true, flagAe = false, flagAf = false, flagAg = true, flagAh = true, flagAi = true, flagAj = true, flagAk = false, flagAl = true, flagAm = true, flagAn = true, flagAo = true, flagAp = false, flagAq = true, flagAr = false, flagAs = false, flagAt = false, flagAu = false, flagAv = false, flagAw = false, flagAx = true, flagAy = true, flagAz = true;
	public static final Boolean flagBigA = true, flagBigB = true, flagBigC = true, flagBigD = false, flagBigE = false, flagBigF = false;
	/**
	 * Boxed like the flags, so it is also read at runtime and never inlined into callers.
	 */
	public static final Integer versionCode = 180002060;
}
