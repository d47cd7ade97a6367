/*
 * Holds one snapshot of the device's reported state: a mode code, strength, error and run status,
 * fire step, remaining time, temperature, ring selection and product details kept as strings.
 * Callers fill it through the setters, and two of them change their input: setStrong scales by ten
 * and setTemperature joins two bytes. getModeStr and getInOutAllStatus turn the numeric codes into
 * Chinese labels. runMode works the other way, turning a label into a mode command on the shared
 * DianTaoLuApplication.mHardApi.
 */
package com.example.administrator.kfire.diantaolu.hardware;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.util.Utils;

public class HardStatus {
	public int allDataLen;		//数据总长度
	public int actionCode;
	public int mode;	// 00=未选择 01=煲汤 02=爆炒 03=烧烤 04=烧水 05=火锅 06=蒸煮 07=菜谱
	public int strong;
	public int errCode;
	public int runStatus;
	public int fireStep;
	public int remainTime;
	public int temperature;
	public int inOutStatus;			// 0：双环  1：内环   其他：外环
	public String customerMode;
	public String mProductMode;
	public String mProductVersion;
	public String mFireNum;
	public String mFactoryName;

	public HardStatus(){

	}

	/**
	 * Stores every value as given, so strong is not scaled here as it is in setStrong;
	 * customerMode and the product strings stay null.
	 */
	public HardStatus(int allDataLen, int actionCode, int mode, int strong, int errCode, int runStatus, int fireStep, int remainTime, int temperature, int inOutStatus) {
		this.allDataLen = allDataLen;
		this.actionCode = actionCode;
		this.mode = mode;
		this.strong = strong;
		this.errCode = errCode;
		this.runStatus = runStatus;
		this.fireStep = fireStep;
		this.remainTime = remainTime;
		this.temperature = temperature;
		this.inOutStatus = inOutStatus;
	}

	public int getAllDataLen() {
		return allDataLen;
	}

	public void setAllDataLen(int allDataLen) {
		this.allDataLen = allDataLen;
	}

	public int getActionCode() {
		return actionCode;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	public int getMode() {
		return mode;
	}

	public String getModeStr() {
		if (mode == 0) {
			return "未选择";
		} else if (mode == 1) {
			return "煲汤";
		} else if (mode == 2) {
			return "爆炒";
		} else if (mode == 3) {
			return "烧烤";
		} else if (mode == 4) {
			return "烧水";
		} else if (mode == 5) {
			return "火锅";
		} else if (mode == 6) {
			return "蒸煮";
		} else if (mode == 7) {

			// Mode 7 shows the custom label when one is set, else the generic recipe label.
			return Utils.IsEmptyString(customerMode)? "菜谱" : customerMode;
		}
		// Any code outside 0 to 7 gives an empty label.
		return "";
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getStrong() {
		return strong;
	}

	public void setStrong(int strong) {
		// The stored value is ten times the argument, for example 5 becomes 50, and getStrong
		// returns that scaled value.
		this.strong = strong * 10;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public int getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(int runStatus) {
		this.runStatus = runStatus;
	}

	public int getFireStep() {
		return fireStep;
	}

	public void setFireStep(int fireStep) {
		this.fireStep = fireStep;
	}

	public int getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(int remainTime) {
		this.remainTime = remainTime;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(byte high, byte low) {
		// The two bytes form a big-endian 16-bit value, and masking with 0xff stops a negative
		// byte from sign-extending; high 0x01 and low 0xF4 give 256 + 244 = 500.
		int hi = (high & 0xff) << 8;
		int lo = low & 0xff;
		temperature = hi + lo;
	}

	public int getInOutStatus() {
		return inOutStatus;
	}

	public void setInOutStatus(int inOutStatus) {
		this.inOutStatus = inOutStatus;
	}

	public String getInOutAllStatus() {
		if (inOutStatus == 0) {
			return "双环";
		} else if (inOutStatus == 1) {
			return "内环";
		} else {
			// Every value other than 0 or 1, negatives included, counts as the outer ring.
			return "外环";
		}
	}

	/**
	 * Unlike the two-byte overload, this one stores the value unchanged.
	 */
	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public String getCustomerMode() {
		return customerMode;
	}

	public void setCustomerMode(String customerMode) {
		this.customerMode = customerMode;
	}

	/**
	 * Reverses getModeStr for codes 1 to 6 by passing null to the matching mHardApi call. Any
	 * other label, including the unselected one and custom recipe names, does nothing, and a null
	 * pMode throws NullPointerException.
	 */
	public void runMode(String pMode) {
		if (pMode.equals("煲汤")) {
			DianTaoLuApplication.mHardApi.setBaoTangMode(null);
		} else if (pMode.equals("爆炒")) {
			DianTaoLuApplication.mHardApi.setBaoChaoMode(null);
		} else if (pMode.equals("烧烤")) {
			DianTaoLuApplication.mHardApi.setShaoKaoMode(null);
		} else if (pMode.equals("烧水")) {
			DianTaoLuApplication.mHardApi.setShaoShuiMode(null);
		} else if (pMode.equals("火锅")) {
			DianTaoLuApplication.mHardApi.setHuoGuoMode(null);
		} else if (pMode.equals("蒸煮")) {
			DianTaoLuApplication.mHardApi.setZhengZhuMode(null);
		}

	}

	public String getmProductMode() {
		return mProductMode;
	}

	public void setmProductMode(String mProductMode) {
		this.mProductMode = mProductMode;
	}

	public String getmProductVersion() {
		return mProductVersion;
	}

	public void setmProductVersion(String mProductVersion) {
		this.mProductVersion = mProductVersion;
	}

	public String getmFireNum() {
		return mFireNum;
	}

	public void setmFireNum(String mFireNum) {
		this.mFireNum = mFireNum;
	}

	public String getmFactoryName() {
		return mFactoryName;
	}

	public void setmFactoryName(String mFactoryName) {
		this.mFactoryName = mFactoryName;
	}
}
