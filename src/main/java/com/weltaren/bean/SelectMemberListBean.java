/*
 * A membership plan entry. Id, title, price and original price have no setters, so select is the
 * only value that can be changed after creation.
 */
package com.weltaren.bean;

//一个会员套餐，select为界面选中状态
public class SelectMemberListBean {
    private int memberId;
    private String title;
    private double price;
    private double originalPrice;
    /**
     * False until set, so a new plan starts unselected.
     */
    private boolean select;

    public int getMemberId() {
        return memberId;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
