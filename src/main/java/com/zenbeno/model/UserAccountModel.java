/*
 * Fetches the user's account data. A lazily created singleton keeps one supplier that calls
 * ServerProxy.queryUserAccounts and one Gson parser. getUserAccounts joins them into a new
 * repository on each call, forwarding extra observables to the default flow.
 */
package com.zenbeno.model;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Observable;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.model.bean.UserAccountBean;

public class UserAccountModel {
	private UserAccountModel() {
		this.initUserAccountFunc();
	}

	private Supplier<String> supUserAccounts;
	private Function<String, Result<UserAccountBean>> funcUserAccounts;

	private void initUserAccountFunc() {
		// The supplier is built once and shared across repositories, which works because the query
		// takes no arguments.
		supUserAccounts = new Supplier<String>() {
			@Override
			public String get() {
				return ServerProxy.queryUserAccounts();
			}
		};
		funcUserAccounts = new AgeraAla.NetworkFunc<UserAccountBean>() {
			@Override
			protected NetworkResult<UserAccountBean> getNetworkResult(
					String value) {
				Gson gson = new Gson();
				// The TypeToken keeps UserAccountBean as the data type, so Gson does not fall back
				// to a map.
				NetworkResult<UserAccountBean> result = gson.fromJson(value,
						new TypeToken<NetworkResult<UserAccountBean>>() {
						}.getType());
				return result;
			}
		};
	}

	static class Instance {
		static UserAccountModel sInstance = new UserAccountModel();
	}

	public static UserAccountModel getInstance() {
		return Instance.sInstance;
	}

	public Repository<Result<UserAccountBean>> getUserAccounts(Observable... obs) {
		return AgeraUtil.getDefFlow(obs).getFrom(supUserAccounts)
				.thenTransform(funcUserAccounts)
				.onDeactivation(1).compile();
	}
}
