/*
 * Immutable serializable description of a downloadable package, holding a name, id, type and two
 * long sizes; its equality is defined by its string form.
 */
package com.alnora.scqcs.total.model;

import java.io.Serializable;

public class DownloadDataPackageObject implements Serializable {

    private String name;

    private int id;

    private int type;

    private long audiosize;

    private long datasize;

    public DownloadDataPackageObject(String name, int id, int type,
                                     long audiosize, long datasize) {
        super();
        this.name = name;
        this.id = id;
        this.type = type;
        this.audiosize = audiosize;
        this.datasize = datasize;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getAudiosize() {
        return audiosize;
    }

    public long getDatasize() {
        return datasize;
    }

    /**
     * Equal only to another DownloadDataPackageObject whose toString output matches exactly; any
     * other type, including null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadDataPackageObject) {
            DownloadDataPackageObject c = (DownloadDataPackageObject) o;
            String ori = toString();
            String com = c.toString();
            return ori.equals(com);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Concatenates all five fields with no separator. For example, name "pkg", id 3, type 1,
        // audiosize 100 and datasize 200 give "pkg31100200", and a null name appears as "null".
        return name + id + type + audiosize + datasize;
    }
}
