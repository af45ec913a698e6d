/*
 * Background IntentService that copies the download directory stored in app settings, or
 * AppConfig.DOWN_PDF when none is stored, into the app's PDF directory, once per received intent.
 */
package com.renleria.vgmagazine.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.utils.Utils;

public class MoveFileService extends IntentService {
    public MoveFileService() {
        super("MoveFileService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            // Any exception from the copy is swallowed, so a failed copy only ends the service
            // quietly.
            Utils.copyUCGDir(BaseApplication.get("KEY_DOWNLOAD_PATH", AppConfig.DOWN_PDF), Utils.getPdfDir(this), 1);
        } catch (Exception e){

        }
    }
}
