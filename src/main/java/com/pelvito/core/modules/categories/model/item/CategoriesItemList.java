package com.pelvito.core.modules.categories.model.item;

/**
 * List-row counterpart of CategoriesData, with the count of new services of the category.
 */
public class CategoriesItemList {

    /**
     * Id of the row that stands for all categories: the category filter's "none selected" value.
     */
    private static final int __ALL_CATEGORIES_ID__ = 0;

    private int id;
    private String title;
    private String subTitle;
    private String image;
    private int totalServices;

    /**
     * The "all categories" row: only a title, no subtitle nor image.
     */
    public CategoriesItemList(String title) {
        this(__ALL_CATEGORIES_ID__, title, null, null, 0);
    }

    public CategoriesItemList(int id, String title, String subTitle, String image, int totalServices) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.image = image;
        this.totalServices = totalServices;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalServices() {
        return totalServices;
    }
}
