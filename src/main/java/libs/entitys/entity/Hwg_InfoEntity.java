package libs.entitys.entity;

import java.util.Locale;

/**
 * 用户基本信息。Hwg_UserEntity 继承它，所以这里的字段名不能和子类重复
 */
public class Hwg_InfoEntity {

    /**
     * The identity used by equals and hashCode; changing it while the entity sits in a hash set
     * loses it there.
     */
    private String id;
    private String name;
    private String portrait;
    /**
     * A number kept as text: the age in years.
     */
    private String age;
    private int height;
    /**
     * 1 is male, 0 is female. Protected because Hwg_UserEntity reads it directly.
     */
    protected int gender;
    private String interest;
    private String city;
    private String work;
    private String salary;
    /**
     * Distance in km.
     */
    private double distance;
    /**
     * Saved with the entity, so a restored list keeps its likes.
     */
    private boolean liked;
    /**
     * Comma-separated, for example "a,b".
     */
    private String favors;

    public Hwg_InfoEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * 1 gives 男, 0 gives 女, any other value "".
     */
    public String getGenderString() {
        // A new entity has gender 0, so it reads as 女 until set.
        if (gender == 1) {
            return "男";
        } else if (gender == 0) {
            return "女";
        }
        return "";
    }

    /**
     * The accessors are named insterest while the field is interest, so a getter-based mapper sees
     * another property name than a field-based one.
     */
    public String getInsterest() {
        return interest;
    }

    public void setInsterest(String interest) {
        this.interest = interest;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    /**
     * One decimal place, for example 2.34 gives "2.3km".
     */
    public String getDistanceKm() {
        // Locale.US keeps '.' as the decimal separator whatever the device locale.
        return String.format(Locale.US, "%.1fkm", distance);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getFavors() {
        return favors;
    }

    /**
     * Equal when the ids are equal, so a restored copy matches the live entity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof, not getClass, so a subclass instance equals a base instance with the same
        // id.
        if (!(o instanceof Hwg_InfoEntity)) {
            return false;
        }
        Hwg_InfoEntity other = (Hwg_InfoEntity) o;
        // Two entities without an id are equal.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
