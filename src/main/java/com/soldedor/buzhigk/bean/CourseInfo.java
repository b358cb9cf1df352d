/*
 * Plain data holder for a course with public, unchecked fields; toString prints every field.
 */
package com.soldedor.buzhigk.bean;

public class CourseInfo {


    public int id;
    public String vip_name;
    public int course_num;
    public String course_name;
    public float price;
    public long exp_year;
    public long vip_date;
    public String update_info;
    public String weixin_url;
    public String club_info;
    public String _info_desc;
    public String _info_course_num;
    public String _info_vip_date;
    public int isbuy;

    @Override
    public String toString() {
        // Null string fields print as null; for example, id 3 with a null course_name gives
        // CourseInfo{id=3, ..., course_name=null, ...}.
        return "CourseInfo{" +
                "id=" + id +
                ", vip_name='" + vip_name + '\'' +
                ", course_num='" + course_num + '\'' +
                ", course_name=" + course_name +
                ", price=" + price +
                ", exp_year=" + exp_year +
                ", vip_date='" + vip_date + '\'' +
                ", update_info='" + update_info + '\'' +
                ", weixin_url='" + weixin_url + '\'' +
                ", club_info='" + club_info + '\'' +
                ", _info_desc='" + _info_desc + '\'' +
                ", _info_course_num='" + _info_course_num + '\'' +
                ", _info_vip_date='" + _info_vip_date + '\'' +
                ", isbuy='" + isbuy + '\'' +
                '}';
    }
}
