/*
 * Page model that adds page flags, subpages, icon and tile appearance, and counts to
 * PostPageBaseModel. The id constructor fills the string fields with empty or "0" defaults, marks
 * the model dirty and sets type to 4. The longer constructor chains to it and then copies the
 * given values. merge refreshes this instance from a newer copy: it lets the base class merge
 * first, then overwrites every field declared here except position, coverColor and parent.
 */
package com.ms.engage.model;

import com.ms.engage.Cache.PostPageBaseModel;

import java.util.ArrayList;

public class CompanyInfoModel extends PostPageBaseModel {

    public boolean hasSubpage;
    public boolean isDirty;
    public boolean isExternalPage;
    public boolean isLocationPage;
    public boolean isNewsPage;
    public boolean isSystem;
    /**
     * Raw list created once in the constructor; merge clears and refills this same instance
     * instead of replacing it.
     */
    public ArrayList subpages;
    public boolean nonMemberPageAccess;
    public CompanyInfoModel parent;

    public int coverColor;
    public int iconColor;
    public String iconClass;
    public String lang;
    public String externalPageURL;
    public String mobileUrl;
    public String pageType;
    public String position;
    public String subPageCount;
    public String tileName;
    public String tileImgUrl;
    public String totalCount;


    public void merge(CompanyInfoModel companyInfoModel)
    {
        super.merge(companyInfoModel);
        // A null or empty incoming URL resets this one to empty rather than keeping the old value.
        if(companyInfoModel.tileImgUrl != null && companyInfoModel.tileImgUrl.length() !=0)
            this.tileImgUrl = companyInfoModel.tileImgUrl;
        else
            this.tileImgUrl = "";

        // A null incoming list keeps the current subpages and copies only the flag. A non-null
        // empty list clears them and leaves hasSubpage as it was.
        if(companyInfoModel.subpages != null)
        {
            this.subpages.clear();
            this.subpages.addAll(companyInfoModel.subpages);
            if(!this.subpages.isEmpty())
                hasSubpage = true;
        }
        else
            hasSubpage = companyInfoModel.hasSubpage;

        this.nonMemberPageAccess = companyInfoModel.nonMemberPageAccess;
        this.isSystem = companyInfoModel.isSystem;
        this.mobileUrl = companyInfoModel.mobileUrl;

        this.iconClass = companyInfoModel.iconClass;
        this.iconColor = companyInfoModel.iconColor;
        this.tileName = companyInfoModel.tileName;
        this.pageType = companyInfoModel.pageType;
        this.lang = companyInfoModel.lang;
        this.isExternalPage = companyInfoModel.isExternalPage;
        this.externalPageURL = companyInfoModel.externalPageURL;
        this.subPageCount = companyInfoModel.subPageCount;
        this.isDirty = companyInfoModel.isDirty;
        this.totalCount = companyInfoModel.totalCount;
        this.isLocationPage = companyInfoModel.isLocationPage;
        this.isNewsPage = companyInfoModel.isNewsPage;
        // viewsCount is inherited but is copied here along with the page fields.
        viewsCount = companyInfoModel.viewsCount;
    }

    public CompanyInfoModel(String id)
    {
        super(id);
        subpages = new ArrayList();
        coverColor = -1;
        tileImgUrl = "";
        tileName = "";
        pageType = "";
        lang = "";
        externalPageURL = "";
        totalCount = "0";
        subPageCount = "0";
        isDirty = true;
        type = 4;
    }

    @Override
    public String getName() {
        return name;
    }

    public CompanyInfoModel(String id, String name, String position, boolean nonMemberPageAccess, boolean isSystem, boolean hasSubpage, boolean isNewsPage, String mobileUrl, String shortName)
    {
        this(id);
        this.name = name;
        this.shortName = shortName;
        this.position = position;
        this.nonMemberPageAccess = nonMemberPageAccess;
        this.isSystem = isSystem;
        this.hasSubpage = hasSubpage;
        this.isNewsPage = isNewsPage;
        this.mobileUrl = mobileUrl;
        // This repeats the value already set by this(id).
        type = 4;
    }

    @Override
    public String toString() {
        return name;
    }
}
