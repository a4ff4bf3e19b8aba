/*
 * Interface with two methods, each taking the view used as empty view.
 */
package cn.welbelor.discount.view;

import android.view.View;

public interface EmptyViewMethodAccessor 
{
   public void setEmptyViewInternal(View emptyView);
   public void setEmptyView(View emptyView);

}
