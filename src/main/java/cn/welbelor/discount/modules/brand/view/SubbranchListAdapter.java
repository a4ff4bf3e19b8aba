/*
 * Binds each Subbranch to a row of the given layout through the view-holder pattern of
 * ViewHolderArrayAdpater. initViewHolder looks up the name and address text views of a row view,
 * and fillViewHolder writes the name and address of the item at a position into them.
 */
package cn.welbelor.discount.modules.brand.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.brand.Subbranch;

import com.syledex.android.widgets.ViewHolderArrayAdpater;

import java.util.List;

public class SubbranchListAdapter extends ViewHolderArrayAdpater<SubbranchListAdapter.SubbranchViewHolder, Subbranch>{

	public SubbranchListAdapter(Context context, int resourceId,
			List<Subbranch> list) {
		super(context, resourceId, list);
	}

	@Override
	protected SubbranchViewHolder initViewHolder(View convertView) {
		SubbranchViewHolder holder = new SubbranchViewHolder();
		holder.txtSubbranchName = (TextView) convertView.findViewById(R.id.subbranch_name);
		holder.txtSubbranchAddr = (TextView) convertView.findViewById(R.id.address);
		return holder;
	}

	@Override
	protected void fillViewHolder(SubbranchViewHolder holder, int position) {
		Subbranch subbranch = getItem(position);
		holder.txtSubbranchName.setText(subbranch.getName());
		holder.txtSubbranchAddr.setText(subbranch.getAddress());
	}

	/**
	 * Holds the two text views found by initViewHolder, so filling a row needs no further view
	 * lookups.
	 */
	public static class SubbranchViewHolder extends ViewHolderArrayAdpater.ViewHolder{

		private TextView txtSubbranchName;
		private TextView txtSubbranchAddr;

	}

}
