/*
 * Extends the options picker to serve four lists chosen by a type code: birth years, income bands,
 * occupations and heights. showPick stores the type, preselects the caller's current value and
 * shows that list; getSelect later maps a picked index back to text using the same stored type.
 */
package dialog;

import android.text.TextUtils;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.Arrays;

public class Hwl_PickDialog extends OptionsPickerView {
    private int mType = 0;
    private ArrayList<String> mAgeList = new ArrayList<>();
    private ArrayList<String> mIncomeList = new ArrayList<>(Arrays
            .asList("2000以下", "2000～5000", "5000～10000", "10000～20000", "20000以上"));
    private ArrayList<String> mWorkList = new ArrayList<>(Arrays
            .asList("教师", "医生", "护士", "空乘", "模特", "公关", "兼职模特", "自由职业", "主播", "白领", "房地产",
                    "职业经理人", "私营企业主", "中层管理", "学生", "公司职员", "工程师", "军人", "演艺人员", "国企工作者",
                    "机关工作者", "媒体工作者", "互联网从业者", "风险投资人", "化妆师", "导游", "秘书", "助理", "其它"));
    private ArrayList<String> mTallList = new ArrayList<>();

    public Hwl_PickDialog(Builder builder) {
        super(builder);
        // Birth years from 2002 down to 1942, 61 entries, so index 0 is the latest year.
        for (int i = 2002; i >= 1942; i--) {
            mAgeList.add(i + "");
        }
        // Heights from 140 to 214 inclusive, 75 entries.
        for (int i = 140; i < 215; i++) {
            mTallList.add(i + "");
        }
    }

    public void showPick(int type, String curStr) {
        mType = type;
        if (!TextUtils.isEmpty(curStr)) {
            // indexOf gives -1 when curStr is not in the list, and that value is passed on
            // unchanged.
            setSelectOptions(getCurrentList().indexOf(curStr));
        }
        setPicker(getCurrentList());
        show();
    }

    public int getCurrentType() {
        return mType;
    }

    /**
     * Reads from the list of the last type shown, so it depends on showPick having run; an index
     * outside that list throws IndexOutOfBoundsException.
     */
    public String getSelect(int select) {
        return getCurrentList().get(select);
    }

    private ArrayList<String> getCurrentList() {
        // Types 0, 2 and 4 select age, work and height; every other value, such as 1 or 3, yields
        // the income list.
        switch (mType) {
            case 0://年龄
                return mAgeList;
            case 2://工作
                return mWorkList;
            case 4://身高
                return mTallList;
            default://收入
                return mIncomeList;
        }
    }
}
