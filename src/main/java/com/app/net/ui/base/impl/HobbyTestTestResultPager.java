/*
 * Shows the result of the hobby test based on the three-letter answer string the activity has
 * gathered in its builder field. initDate matches the string against the combinations of A, B and
 * C and loads the matching string array, whose first item is the title and second the text; some
 * combinations share one array. When an array is found, the title is shown and cached and a
 * test-done flag is stored.
 */
package com.app.net.ui.base.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.HobbyTestUI;
import com.app.net.ui.base.BasePager;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HobbyTestTestResultPager extends BasePager {


	@ViewInject(R.id.tv_hobby_test_answer_title)
	TextView tv_title;
	@ViewInject(R.id.tv_hobby_test_answer_content)
	TextView tv_content;
	private String[] resultDatas;

	public HobbyTestTestResultPager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = UIUtils
				.inflate(R.layout.hobby_test_answer_pager);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initDate() {
		// The string is read when initDate runs, so all three answers must already be recorded by
		// then.
		String result = ((HobbyTestUI)mContext).builder.toString();
		LogUtils.i("测试结果:"+result);
		// All 27 three-letter strings of A, B and C have a branch, such as "CBB" sharing BBB_CBB.
		// Any other string, such as an empty or two-letter one, matches none.
		if("AAA".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.AAA);
		}else if("AAB".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.AAB);
		}else if("AAC".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.AAC);
		}else if("BAA".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.BAA);
		} else if("BAB".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.BAB);
		} else if("BAC".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.BAC);
		} else if("CAA".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.CAA);
		} else if("CAB".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.CAB);
		} else if("CAC".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.CAC);
		} else if("ABA".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.ABA);
		} else if("ABB".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.ABB);
		} else if("ABC".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.ABC);
		} else if("BBA".equals(result) || "BBC".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.BBA_BBC);
		} else if("BBB".equals(result) || "CBB".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.BBB_CBB);
		} else if("CBC".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.CBC);
		} else if("CBA".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.CBA);
		} else if("ACA".equals(result) || "BCA".equals(result) || "CCA".equals(result) || "ACC".equals(result) || "BCC".equals(result) || "CCC".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.ACA_BCA_CCA_ACC_BCC_CCC);
		} else if("ACB".equals(result) || "BCB".equals(result) || "CCB".equals(result)){
			resultDatas = UIUtils.getStringArray(R.array.ACB_BCB_CCB);
		}
		// With no match nothing is shown or cached. A found array must hold at least two items,
		// title first and text second.
		if(resultDatas!=null){
			tv_title.setText(resultDatas[0]);
			tv_content.setText(resultDatas[1]);
			// The title is cached under the key string given here; the flag makes the left menu open
			// the recommendation from now on.
			CommonUtils.cacheStringData(mContext, "http://www.chaofuns.com/api/flavor", resultDatas[0]);//存储口味测试结果
			CommonUtils.cacheBooleanData(mContext, "isDoHobbyTest", true);
		}
	}

}
