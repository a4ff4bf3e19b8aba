/*
 * Declares a paged query of branches filtered by a brand id and an area id.
 */
package cn.welbelor.discount.modules.brand.service;

import cn.welbelor.discount.modules.brand.Subbranch;

import java.util.List;

public interface SubbranchService {
    public List<Subbranch> query(int page, int b_id, int area_id);
}
