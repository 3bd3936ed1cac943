/*
 * Supplies the default behaviour for a plate. `initData` registers web resources, mappers, column
 * mappers, a group service and locale files, then queues the plate itself as a lazy job. Its
 * `waitForRun` does nothing here. Subclasses override the hook methods that `initData` reads; by
 * default they return empty arrays, `true` or `false`. The producer built in `registerJsAndCss` is
 * the only state shared between methods: `releasePluginListener` removes it, so it is null there
 * until `registerJsAndCss` has run.
 */
package com.fr.fs;

import com.fr.data.load.LazyExecutionException;
import com.fr.data.load.LazyExecutionManager;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.ProductConstants;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.event.StableFactoryMessageTransponder;
import com.fr.stable.bridge.event.StableFactoryProducer;
import com.fr.stable.bridge.event.StableFactoryResourceType;
import com.fr.web.core.ReportDispatcher;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Description: 基础平台实现。
 *
 */
public abstract class AbstractFSPlate implements FSPlate {

	/**
	 * Assigned only in `registerJsAndCss`; `releasePluginListener` hands it to `removeProducer`.
	 */
	private StableFactoryProducer producer;
	
	@Override
	public void initData() {
		registerJsAndCss();
		FSHelper.registerNecessaryMappers(mappers4Register());
		FSHelper.addColumnFieldMappers4Company(columnMappers4Company());
		FSHelper.putColumnFieldMappers4Custom(columnMappers4Custom());
		ReportDispatcher.registerGroupService(service4Register());
        // `getLocaleFile` is called twice, once to register the list and once to load each path
        // for the current locale right away, so an override should return the same paths both
        // times.
        StableFactory.registerLocaleFile(getLocaleFile());
        for (String localeFilePath : getLocaleFile()) {
            Inter.loadLocaleFile(GeneralContext.getLocale(), localeFilePath);
        }
        // Queues this plate as a lazy job; the work done later is whatever a subclass puts in
        // `waitForRun`.
        LazyExecutionManager.addJob(this);
	}

    /**
     *  注册前端css和js文件
     */
    protected void registerJsAndCss() {
        // On a JS or CSS re-injection event the producer registers the same bundle names again,
        // calling the subclass hooks afresh each time instead of reusing earlier arrays.
        producer = new StableFactoryProducer() {

            @Override
            public void reInject(StableFactoryResourceType resourceType) {
                if (StableFactoryResourceType.TYPE_JS.equals(resourceType)) {
                    StableFactory.registerJavaScriptFiles("finereport.fs.js",
                            getPlateJavaScriptFiles4WebClient());
                } else if (StableFactoryResourceType.TYPE_CSS.equals(resourceType)) {
                    StableFactory.registerStyleFiles("finereport.fs.css", getPlateStyleFiles4WebClient());
                }
            }
        };
        // Subscribes only to JS and CSS types, the only two that `reInject` handles.
        StableFactoryMessageTransponder.getInstance().addProducer(producer, new StableFactoryResourceType[]{StableFactoryResourceType.TYPE_JS, StableFactoryResourceType.TYPE_CSS});

        // The first registration happens here directly, because the producer acts only on later
        // events.
        StableFactory.registerJavaScriptFiles("finereport.fs.js", getPlateJavaScriptFiles4WebClient());
		StableFactory.registerStyleFiles("finereport.fs.css", getPlateStyleFiles4WebClient());
    }
	
	@Override
	public void waitForRun() throws LazyExecutionException {
	}
	
	
	@Override
	public boolean isSupport() {
	    return true;
	}

	/**
	 * 平台如果要刷新权限管理器
     */
	public void refreshManager() {
		
	}

	@Override
	public String[] getPlateJavaScriptFiles4WebClient() {
		// With these empty defaults a plate registers empty script and style bundles unless it
		// overrides them.
		return new String[0];
	}
	
	@Override
	public String[] getPlateStyleFiles4WebClient() {
		return new String[0];
	}

	@Override
	public String[] getLocaleFile() {
		return new String[0];
	}

	@Override
	public PlatformManageModule[] supportPlatformManageModules() {
		return new PlatformManageModule[0];
	}

	@Override
	public boolean shouldOverrideEntrance() {
		return false;
	}
	
	public void overrideOperate(HttpServletRequest req, HttpServletResponse res, Map<String, Object> map) throws Exception {

	}

	@Override
	public void releasePluginListener() {
		StableFactoryMessageTransponder.getInstance().removeProducer(producer);
	}

	@Override
	public String getSimpleName() {
		// Uses the runtime class, so each subclass reports its own simple name.
		return getClass().getSimpleName();
	}
	
	@Override
	public String getVersion() {
		return ProductConstants.RELEASE_VERSION;
	}

	@Override
	public String getBuildNO() {
		return GeneralUtils.readBuildNO();
	}
}
