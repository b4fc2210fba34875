package com.misator.ame.iso.service;

/**
 * ISO image service: creates, queries, updates, deletes and checks the ISOs of the repository.
 */
public interface IISOService {
}
