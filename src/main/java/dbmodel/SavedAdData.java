package dbmodel;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class SavedAdData extends SugarRecord {
    // The server's id; SugarRecord keeps the row id, so this one is not a column.
    @Ignore
    public String id;
    public String recycle_ad;
    public String reward_ad;
    public String terms_and_condition;
    public String artUrl;

    public SavedAdData() {
    }

    public SavedAdData(String id, String recycleAd, String rewardAd, String privacyAndTerms, String artUrl) {
        this.id = id;
        this.recycle_ad = recycleAd;
        this.reward_ad = rewardAd;
        this.terms_and_condition = privacyAndTerms;
        this.artUrl = artUrl;
    }
}
