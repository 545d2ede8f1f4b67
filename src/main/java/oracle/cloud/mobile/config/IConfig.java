package oracle.cloud.mobile.config;

/**
 * Settings of one service proxy, built by {@link oracle.cloud.mobile.mobilebackend.ServiceProxy#initConcreteConfig()}.
 */
public interface IConfig {
}
