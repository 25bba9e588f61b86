/*
 * Spring factory bean that turns a client interface and its request config into a Feign proxy; the
 * registrar fills both properties before getObject runs.
 */
package io.gitee.tgcode.common.feign;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * feign客户端工厂
 */
public class FeignClientFactoryBean implements FactoryBean<Object>, InitializingBean {

    private Class<?> objectType;
    private FeignReqConfig feignReqConfig;

    @Override
    public Object getObject() {
        // Builds a new proxy on every call, but because isSingleton returns true Spring keeps the
        // first one and reuses it.
        return new FeignClintBuilder().feignBuilder(this.objectType, this.feignReqConfig);
    }

    @Override
    public Class<?> getObjectType() {
        return this.objectType;
    }

    public void setObjectType(Class<?> objectType) {
        this.objectType = objectType;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    public FeignReqConfig getFeignReqConfig() {
        return feignReqConfig;
    }

    public void setFeignReqConfig(FeignReqConfig feignReqConfig) {
        this.feignReqConfig = feignReqConfig;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

    }
}
