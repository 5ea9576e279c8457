// Stand-in for Vault's EconomyResponse, made for this project; not the real API.
package net.milkbowl.vault.economy;

public class EconomyResponse { }
