/*
 * Stores an app name and an integer code as one Sugar ORM database row.
 */
package dbmodel;

import com.orm.SugarRecord;

public class AppAdData extends SugarRecord {
    public String appName;
    public int code;

    public AppAdData() {
    }

    public AppAdData(String appName, int code) {
        this.appName = appName;
        this.code = code;
    }
}
