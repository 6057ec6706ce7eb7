/*
 * Static entry point that hands Badge saving, lookup by a single id and lookup by a list of ids to
 * one shared UserDao instance.
 */
package jp.co.seltarel.petaco.dao;

import java.util.List;

import jp.co.seltarel.petaco.model.Badge;

public final class ProfileAccess {

	private static ProfileDao profileDao = new UserDao();

	public static void save(Badge user) {
		profileDao.save(user);
	}

	public static Badge findById(Long userId) {
		return profileDao.findById(userId);
	}

	public static List<Badge> listByIds(List<Long> userIds) {
		return profileDao.listByIds(userIds);
	}

}
