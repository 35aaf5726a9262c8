/*
 * Serializable topic record read from JSON, taking its id, meta id, and start and end dates from
 * snake_case keys.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Topic implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("logica_meta_id")
    private int logicaMetaId;

    /**
     * How these date strings parse depends on the date settings of the Gson instance that reads
     * them.
     */
    @SerializedName("start_dt")
    private Date startDate;

    @SerializedName("end_dt")
    private Date endDate;

    public int getId() {
        return id;
    }

    public int getLogicaMetaId() {
        return logicaMetaId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
