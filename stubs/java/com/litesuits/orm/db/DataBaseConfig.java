// Stands in for the LiteOrm library (litesuits android-lite-orm): the database settings.
package com.litesuits.orm.db;

/**
 * Settings of one LiteOrm instance.
 */
public class DataBaseConfig {
    /** File name of the database, as given to LiteOrm.newSingleInstance. */
    public String dbName;
}
