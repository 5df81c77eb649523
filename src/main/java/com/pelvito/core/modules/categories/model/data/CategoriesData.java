/*
 * Plain holder for a category's id, title, icon and description, with a getter and setter for
 * each. The no-argument constructor starts with id 0 and empty strings, so the getters return
 * non-null values until a setter or the four-argument constructor stores null.
 */
package com.pelvito.core.modules.categories.model.data;

public class CategoriesData
{
    private int categoriesId;
    private String categoriesTitle;
    private String categoriesIcon;
    private String categoriesDescription;

    public CategoriesData()
    {
        categoriesId = 0;
        categoriesTitle = "";
        categoriesIcon = "";
        categoriesDescription = "";
    }

    /**
     * The values are stored as given, with no checks, so null strings are kept.
     */
    public CategoriesData(int categoriesId, String categoriesTitle, String categoriesIcon, String categoriesDescription)
    {
        this.categoriesId = categoriesId;
        this.categoriesTitle = categoriesTitle;
        this.categoriesIcon = categoriesIcon;
        this.categoriesDescription = categoriesDescription;
    }

    public String getCategoriesDescription()
    {
        return categoriesDescription;
    }

    public String getCategoriesIcon()
    {
        return categoriesIcon;
    }

    public int getCategoriesId()
    {
        return categoriesId;
    }

    public String getCategoriesTitle()
    {
        return categoriesTitle;
    }

    public void setCategoriesDescription(String categoriesDescription)
    {
        this.categoriesDescription = categoriesDescription;
    }

    public void setCategoriesIcon(String categoriesIcon)
    {
        this.categoriesIcon = categoriesIcon;
    }

    public void setCategoriesId(int categoriesId)
    {
        this.categoriesId = categoriesId;
    }

    public void setCategoriesTitle(String categoriesTitle)
    {
        this.categoriesTitle = categoriesTitle;
    }
}
