/*
 * Takes the alarm carried by an incoming intent, makes sure the database singleton exists, then
 * opens the alarm screen with that same alarm attached.
 */
package com.welredex.islamalarm.main;

import android.app.IntentService;
import android.content.Intent;

import com.welredex.islamalarm.activity.AlarmActivity;
import com.welredex.islamalarm.data.DataAccess;
import com.welredex.islamalarm.model.Alarm;

public class AlarmService extends IntentService {


    public static final String ALARM_SERVICE_TAG = "com.welredex.islamalarm.main.AlarmService.ALARM_SERVICE_TAG";

    public AlarmService() {
        super(ALARM_SERVICE_TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The alarm is read under the helper's key and passed on unchanged; if the extra is absent
        // this is null.
        Alarm alarm = (Alarm) intent.getSerializableExtra(AlarmManagerHelper.ALARM_TAG);

        // make sure the db instance is initialised
        DataAccess.getInstance(this);

        // Launch alarm activity
        Intent i = new Intent(this, AlarmActivity.class);
        i.putExtra(AlarmManagerHelper.ALARM_TAG, alarm);
        // NEW_TASK is needed because a service context has no activity task to start the screen
        // in.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
