package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.concurrent.TimeUnit;

/**
 * Test code only: body data that Google Fit holds on this device, as the Fit app would have
 * recorded it, until {@link #clear()}.
 */
public final class FitHistory {

    public static void record(DataType type, Field field, float value) {
        DataSource source = new DataSource.Builder().setDataType(type).build();
        HistoryClient.history.add(DataSet.builder(source).add(DataPoint.builder(source)
                .setTimestamp(System.currentTimeMillis(), TimeUnit.MILLISECONDS).setField(field, value).build()).build());
    }

    public static void clear() {
        HistoryClient.history.clear();
    }
}
