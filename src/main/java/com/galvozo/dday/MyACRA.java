/*
 * Custom Application class that starts ACRA crash reporting; the annotation limits each report to
 * version code, package name, Android version and stack trace, and tells the user about a crash
 * with a toast.
 */
package com.galvozo.dday;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formUri = "http://reports.example/bugreport.php",
        customReportContent = { ReportField.APP_VERSION_CODE, ReportField.PACKAGE_NAME, ReportField.ANDROID_VERSION, ReportField.STACK_TRACE },
        mode = ReportingInteractionMode.TOAST,
        forceCloseDialogAfterToast = false,

        resToastText = R.string.crash_toast_text)


public class MyACRA extends Application {

    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        super.onCreate();
    }

}
