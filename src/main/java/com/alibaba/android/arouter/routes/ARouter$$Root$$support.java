package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The support module's root: its one group, the upgrade prompts, as ARouter's compiler writes it
 * for each module.
 */
public class ARouter$$Root$$support implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("support", ARouter$$Group$$support.class);
  }
}
