/*
 * Lists the subbranches of one brand, fetched from SubbranchService by page, brand id and area id,
 * with the ids taken from the intent. An area id of 0, whether passed or left at its default,
 * queries all areas and shows a fixed title. Any other area shows the circle name as title and a
 * top-right button that switches the list to all areas. The queryAll flag carries that switch into
 * the worker, which reads it once and clears it.
 */
package cn.welbelor.discount.modules.brand.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.brand.Subbranch;
import cn.welbelor.discount.modules.brand.service.SubbranchService;
import cn.welbelor.discount.modules.brand.service.SubbranchServiceImpl;

import com.syledex.android.mvc.KaKaDroidActivity;
import com.syledex.core.android.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subbranches of a brand, either in one area or in all areas.
 *
 */
public class SubbranchListActivity extends CouponActivity{

	/**
	 * Intent extra keys for the area id, the brand id and the circle name used as title.
	 */
	public static String KEY_CIRCLEID = "com.syledex.coupon.circle";
	public static String KEY_BRANDID = "com.syledex.coupon.subbranch.BRANDID";
	public static String KEY_CIRCLENAME = "com.syledex.coupon.circlename";
	private ListView subbranchListView;
	private List<Subbranch> subbranchs = new ArrayList<Subbranch>();
	private int page = 0;
	private SubbranchService subbranchService;
	private SubbranchListAdapter subbranchAdapter;
	private View rightButton;
	private int areaId = 0;
	private int brandId = 0;
	private boolean queryAll = false;
	private String circleName="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponent();
		// Both ids keep their default of 0 when the extra is absent.
		areaId = getIntent().getIntExtra(KEY_CIRCLEID, areaId);
		brandId = getIntent().getIntExtra(KEY_BRANDID, brandId);
		// Null when the extra is absent.
		circleName = getIntent().getStringExtra(KEY_CIRCLENAME);

		showTopLeftButton();
		// Area 0 already means all areas, so no all-area button is shown.
		if(areaId == 0){
			queryAll = true;
			setModuleTitle(R.string.brand_subbranch_title);
		}else{
			setModuleTitle(circleName);
			showTopRightButton(R.string.all_subbranch);
			rightButton.setOnClickListener(rightOnClick);
		}

		subbranchAdapter =  new SubbranchListAdapter(this,R.layout.subbranch_list_adapter,subbranchs);
		subbranchListView.setAdapter(subbranchAdapter);

		querySubbranch();

	}

	private void initComponent(){
		setContentView(R.layout.subbranch_list_layout);
		subbranchService = new SubbranchServiceImpl();
		subbranchListView = (ListView) findViewById(R.id.subbranch_list);
		rightButton = findViewById(R.id.top_right_button);
	}

	/**
	 * page is shared by the area and all-area queries; the all-area button starts it again from the
	 * first page in an emptied list. Every result is appended to the same list.
	 */
	private void querySubbranch(){
		page++;
		executeTask(searchSubbranchWorker);
	}

	private KaKaDroidActivity.AsyncWorker<List<Subbranch>> searchSubbranchWorker = new KaKaDroidActivity.AsyncWorker<List<Subbranch>>(){

		@Override
		public void callback(List<Subbranch> result) throws Exception {
			// Cleared again here, so a later query uses areaId unless the button sets it anew.
			queryAll =false;
			// A null or empty page leaves the list as it is.
			if(result != null && result.size() != 0){
				LogUtils.d("coupon","have subbranch");
				subbranchs.addAll(result);
				subbranchAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public List<Subbranch> execute() throws Exception {
			int queryArea = areaId;
			// Only the query that follows a click on the all-area button asks for area 0.
			if(queryAll){
				queryArea = 0;
				queryAll = false;
			}
			return subbranchService.query(page, brandId,queryArea);
		}

	};

	@Override
	public void handleUnknownException(Exception ex) {
		super.handleUnknownException(ex);
	}

	private View.OnClickListener rightOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switches the next query to all areas. Its rows take the place of those of the
			// current area.
			queryAll =true;
			page = 0;
			subbranchs.clear();
			subbranchAdapter.notifyDataSetChanged();
			querySubbranch();
		}
	};


}
