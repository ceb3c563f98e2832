/*
 * Gson data model for a three-level region list: each province holds cities, and each city holds
 * districts. Every level implements IPickerViewData, so a wheel picker can show its name. Field
 * names match the JSON keys, so renaming a field breaks parsing unless it is mapped another way.
 */
package com.ixvonor.nightcolorhouse.mine.userinfo;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * A province of assets/province.json:
 * {"province_id", "name", "cityList":[{"city_id", "name", "area":[{"district_id", "name"}]}]}.
 */
public class JsonBean implements IPickerViewData {
    private String province_id;
    private String name;
    /**
     * Stays null when a JSON entry has no cityList key, because Gson leaves absent fields at their
     * default.
     */
    private List<CityBean> cityList;

    public String getProvince_id() {
        return province_id;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    @Override
    public String getPickerViewText() {
        // The province name is what the wheel shows; UserInfoAty also stores it as province_name.
        return name;
    }

    public static class CityBean implements IPickerViewData {
        private String city_id;
        private String name;
        private List<AreaBean> area;

        public String getCity_id() {
            return city_id;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        /**
         * Returns the same name field as getPickerViewText, and the setter writes that field too.
         */
        public String getCityName() {
            return name;
        }

        public void setCityName(String name) {
            this.name = name;
        }

        public List<AreaBean> getArea() {
            return area;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

    public static class AreaBean implements IPickerViewData {
        private String district_id;
        private String name;

        /**
         * This district_id is the value UserInfoAty saves and sends as area_id.
         */
        public String getDistrict_id() {
            return district_id;
        }

        public void setDistrict_id(String district_id) {
            this.district_id = district_id;
        }

        public String getDistrictName() {
            return name;
        }

        public void setDistrictName(String name) {
            this.name = name;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }
}
