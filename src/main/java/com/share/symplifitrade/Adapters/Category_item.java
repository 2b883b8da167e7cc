/*
 * Holds one package's id, name and amount. All three are kept as strings, including the amount,
 * and are read and written only through the getters and setters below.
 */
package com.share.symplifitrade.Adapters;

public class Category_item {

    private String PackageId;
    private String PackageName;
    private String PackageAmount;


    public String getPackageId() {
        return PackageId;
    }

    public void setPackageId(String packageId) {
        PackageId = packageId;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public String getPackageAmount() {
        return PackageAmount;
    }

    public void setPackageAmount(String packageAmount) {
        PackageAmount = packageAmount;
    }


}
