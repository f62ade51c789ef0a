// Stand-in for Google Fit's history client: a read answers with the body data this device holds, which is none unless test code records some.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class HistoryClient {

    /**
     * The data sets this device holds. Empty in the app; only test code (in this package) can add
     * to it, and nothing in the app's own code reaches it.
     */
    static final List<DataSet> history = new ArrayList<>();

    HistoryClient() {
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        return Tasks.forResult(new DataReadResponse(new ArrayList<>(history)));
    }
}
