package com.doomonafireball.betterpickers.tonepicker;

import android.net.Uri;

import java.io.Serializable;

/**
 * Class to store our user preferences
 */
public class TonePickerSettings implements Serializable {
    /**
     * Fields are public and read directly by the adapter. The Uris are kept as strings because
     * android.net.Uri is Parcelable, not Serializable.
     */
    public int volume = 7;
    public boolean useVibrate = false;
    public boolean useFade = true;

    public int toneResId = 0;
    public String toneSDUri = "";
    public String toneNotifUri = "";

    /**
     * The adapter tests useToneSD first, then useToneNotif, and only otherwise looks up toneResId.
     */
    public boolean useToneRes = true;
    public boolean useToneSD = false;
    public boolean useToneNotif = false;

    public String toneArtist = "";
    public String toneTitle = "";
    public String notifTitle = "";

    public TonePickerSettings() { }

    /**
     * TonePickerSettings constructor
     *
     * @param volume    the initial alarm preview volume level
     * @param useVibrate if the alarm uses vibration
     * @param useFade if the alarm sound uses fade-in
     * @param toneResId current alarm tone RES ID
     * @param toneSDUri current alarm tone URI
     * @param toneNotifUri current alarm notification URI
     * @param useToneRes if the current alarm tone is RES ID
     * @param useToneSD if the current alarm tone is from device SD card
     * @param useToneNotif if the current alarm tone is from device notifications
     * @param toneArtist current alarm tone artist name (from device ONLY)
     * @param toneTitle current alarm tone track name      "
     * @param notifTitle current alarm notification name   "
     */
    public TonePickerSettings(int volume, boolean useVibrate, boolean useFade,
                              int toneResId, Uri toneSDUri, Uri toneNotifUri,
                              boolean useToneRes, boolean useToneSD, boolean useToneNotif,
                              String toneArtist, String toneTitle, String notifTitle) {
        this.volume = volume;
        this.useVibrate = useVibrate;
        this.useFade = useFade;

        this.toneResId = toneResId;
        // Both Uris must be non-null: the setters call toString on them.
        setToneSDUri(toneSDUri);
        setToneNotifUri(toneNotifUri);

        this.useToneRes = useToneRes;
        this.useToneSD = useToneSD;
        this.useToneNotif = useToneNotif;

        this.toneArtist = toneArtist;
        this.toneTitle = toneTitle;
        this.notifTitle = notifTitle;
    }

    /**
     * Get toneSDUri
     *
     * @return the URI (or null if there isn't one)
     */
    public Uri getToneSDUri() {
        // Returns null only when the field is null. Any other string, the default included, goes
        // through Uri.parse.
        return this.toneSDUri == null ? null : Uri.parse(this.toneSDUri);
    }

    /**
     * Get toneNotifUri
     *
     * @return the URI (or null if there isn't one)
     */
    public Uri getToneNotifUri() {
        return this.toneNotifUri == null ? null : Uri.parse(this.toneNotifUri);
    }

    /**
     * Set toneSDUri
     *
     * @param uri URI to use
     */
    public void setToneSDUri(Uri uri) {
        // A null uri throws here.
        this.toneSDUri = uri.toString();
    }

    /**
     * Set toneNotifUri
     *
     * @param uri URI to use
     */
    public void setToneNotifUri(Uri uri) {
        this.toneNotifUri = uri.toString();
    }
}
