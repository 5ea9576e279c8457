// Stand-in for Vault's EconomyResponse, made for this project; not the real API.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final double amount, balance;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, String errorMessage) { this.amount = amount; this.balance = balance; this.errorMessage = errorMessage; }

    public boolean transactionSuccess() { return errorMessage == null; }
}
