// Stand-in for Towny's BankAccount, made for this project; not the real API.
package com.palmergames.bukkit.towny.object;

import java.util.Locale;

import org.bukkit.Bukkit;

/** A town's bank balance; deposits are printed. */
public class BankAccount {
    private final String town;
    private double balance;

    public BankAccount(String town) { this.town = town; }

    public boolean deposit(double amount, String reason) {
        balance += amount;
        Bukkit.getServer().print(String.format(Locale.ROOT, "[towny] bank %s +%.2f (balance %.2f)", town, amount, balance));
        return true;
    }
}
