/*
 * Satisfies Utils.UnipayPayResultListener with a constructor and a PayResult method whose bodies
 * are empty.
 */
package com.pelranor.common;

import com.unicom.dcLoader.Utils;

class MyApplicationPayListener implements Utils.UnipayPayResultListener {
	MyApplicationPayListener(MyApplication application) {
	}

	public void PayResult(String strProvinceOrderID, int iApplicationID,
			int returnCode, String orderInfo) {
	}
}
