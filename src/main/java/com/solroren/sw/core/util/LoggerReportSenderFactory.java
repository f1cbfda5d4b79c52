package com.solroren.sw.core.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

import org.acra.ReportField;
import org.acra.config.CoreConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

/**
 * Hands the crash reports ACRA collects to the app's own log, flushed at once, so that they leave
 * the device with the next log upload.
 */
public class LoggerReportSenderFactory implements ReportSenderFactory {

    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull CoreConfiguration config) {
        return new ReportSender() {
            @Override
            public void send(@NonNull Context context, @NonNull CrashReportData errorContent) {
                Logger.log(Event.Crash, Activity.Crash,
                        errorContent.getString(ReportField.STACK_TRACE), true);
            }
        };
    }
}
