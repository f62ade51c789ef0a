// Stand-in for Google Fit's history read answer: the data sets read, and an empty one for a type that has none.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

public final class DataReadResponse {

    private final List<DataSet> dataSets;

    public DataReadResponse(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * The last data set read of that type.
     */
    public DataSet getDataSet(DataType dataType) {
        for (int i = dataSets.size() - 1; i >= 0; i--) {
            if (dataSets.get(i).getDataType() == dataType) {
                return dataSets.get(i);
            }
        }
        return DataSet.builder(new DataSource.Builder().setDataType(dataType).build()).build();
    }
}
