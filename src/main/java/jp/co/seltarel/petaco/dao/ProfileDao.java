/*
 * Data access contract for Badge rows that names their table columns and adds a lookup by several
 * ids.
 */
package jp.co.seltarel.petaco.dao;

import java.util.List;

import jp.co.seltarel.petaco.model.Badge;

public interface ProfileDao extends Dao<Badge> {

	static final String[] columns = new String[] {
			"id",
			"status",
			"type",
			"name",
			"badge_type",
			"badge",
			"updated_at"
	};

	List<Badge> listByIds(List<Long> longs);

}
