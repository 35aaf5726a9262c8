package me.evdezo.android.data.model.json;

import com.google.a.a.c_2;

import java.io.Serializable;
import java.util.Date;

/**
 * When never set, id and logicaMetaId stay at 0 and both dates stay null.
 */
public class Topic implements Serializable {

    @c_2(a = "id")
    private int id;

    @c_2(a = "logica_meta_id")
    private int logicaMetaId;

    @c_2(a = "start_dt")
    private Date startDate;

    @c_2(a = "end_dt")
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
