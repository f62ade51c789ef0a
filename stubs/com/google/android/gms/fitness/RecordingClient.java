// Stand-in for Google Fit's recording client: the app only creates it; nothing is recorded.
package com.google.android.gms.fitness;

public class RecordingClient {

    RecordingClient() {
    }
}
