/*
 * Immutable serializable record of four integer ids; DecodeJSONObject.getCollectReturnObject
 * creates one only when none of them parsed as -1.
 */
package com.alnora.scqcs.total.model;

import java.io.Serializable;

public class CollectReturnObject implements Serializable {
    private int collect_id;

    private int user_id;

    private int object_type_id;

    private int complex_id;

    /**
     * Arguments are stored in the order given; swapping collect_id and complex_id would still
     * compile, since all four are int.
     */
    public CollectReturnObject(int collect_id, int user_id, int object_type_id,
                               int complex_id) {
        super();
        this.collect_id = collect_id;
        this.user_id = user_id;
        this.object_type_id = object_type_id;
        this.complex_id = complex_id;
    }

    public int getCollect_id() {
        return collect_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getObject_type_id() {
        return object_type_id;
    }

    public int getComplex_id() {
        return complex_id;
    }

}
