package com.gallaria.cisframework;

/**
 * Marks an SDK that CISApplication creates in every process, not only the main one.
 */
public interface ICISMutltiProcessSDK {
}
