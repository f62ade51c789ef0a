// Stand-in for Google Fit's history read answer: this device holds no fitness data, so every data set is empty.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

public final class DataReadResponse {

    public DataSet getDataSet(DataType dataType) {
        return DataSet.builder(new DataSource.Builder().setDataType(dataType).build()).build();
    }
}
