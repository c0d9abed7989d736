/*
 * Stand-in for the library's servers (see LibraryServer): the state it keeps while it runs:
 * tokens and sign-in codes, and per user the profile, visited books, page visits and study logs,
 * download requests, push tokens, owned charge packages and invoices; OCR requests and
 * notification clicks.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class Store {

    static final long DAY = TimeUnit.DAYS.toMillis(1);

    /** A signed-in user of the accounts stand-in, with what the library keeps for them. */
    static final class Account {
        final Data.User data;
        String givenName;
        String familyName;
        String email;
        String phone;
        Date updatedAt = new Date();
        final Date freeStudyEnd;
        final Map<Integer, Visit> visits = new LinkedHashMap<>();
        final List<Download> downloads = new ArrayList<>();
        final Set<String> pushTokens = new LinkedHashSet<>();
        final List<Owned> owned = new ArrayList<>();

        Account(Data.User data, long now) {
            this.data = data;
            givenName = data.givenName;
            familyName = data.familyName;
            email = data.email;
            phone = data.phone;
            freeStudyEnd = new Date(now + data.freeStudyDays * DAY);
        }

        List<Owned> active(long now) {
            List<Owned> active = new ArrayList<>();
            for (Owned owned : this.owned) {
                if (owned.expiry.getTime() > now) {
                    active.add(owned);
                }
            }
            return active;
        }

        int studyLeft(long now) {
            int sum = 0;
            for (Owned owned : active(now)) {
                sum += owned.study;
            }
            return sum;
        }

        int downloadLeft(long now, boolean pdf) {
            int sum = 0;
            for (Owned owned : active(now)) {
                sum += pdf ? owned.pdf : owned.html;
            }
            return sum;
        }

        boolean canStudy(long now) {
            return freeStudyEnd.getTime() > now || studyLeft(now) > 0;
        }
    }

    static final class Visit {
        Date time;
        int volume;
        int section;
        int page;
    }

    /** One page served to a user: a study log names it by its id. */
    static final class PageVisit {
        final String id;
        final Account account;
        final Data.Page page;
        final String contentType;
        boolean logged;

        PageVisit(String id, Account account, Data.Page page, String contentType) {
            this.id = id;
            this.account = account;
            this.page = page;
            this.contentType = contentType;
        }
    }

    static final class Download {
        String id;
        Data.Book book;
        boolean pdf;
        List<int[]> sections;
        int pages;
        Date time;
    }

    static final class Owned {
        int id;
        Data.Package pack;
        Date purchase;
        Date expiry;
        String method;
        int study;
        int html;
        int pdf;
    }

    static final class Invoice {
        long id;
        Account account;
        Data.Package pack;
        String returnUrl;
        boolean paid;
        String bankId;
    }

    static final class Ocr {
        long id;
        String text;
        List<Data.Page> pages = new ArrayList<>();
    }

    static final class Grant {
        Account account;
        String clientId;
        String redirectUri;
        String nonce;
        String scope;
        long expires;
    }

    final Data data;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Grant> accessTokens = new HashMap<>();
    final Map<String, Grant> refreshTokens = new HashMap<>();
    final Map<String, Grant> codes = new HashMap<>();
    final Map<String, PageVisit> pageVisits = new HashMap<>();
    final List<Invoice> invoices = new ArrayList<>();
    final Map<Long, Ocr> ocr = new HashMap<>();
    final Map<Integer, Integer> notificationClicks = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Store(Data data) {
        this.data = data;
        long now = System.currentTimeMillis();
        for (Data.User user : data.users.values()) {
            Account account = new Account(user, now);
            accounts.put(user.name, account);
            for (Data.Owned owned : user.packages) {
                own(account, data.packages.get(owned.packageId), now - owned.purchasedDaysAgo * DAY, "online");
            }
        }
    }

    int nextId() {
        return nextId++;
    }

    String secret() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    Owned own(Account account, Data.Package pack, long purchase, String method) {
        Owned owned = new Owned();
        owned.id = nextId();
        owned.pack = pack;
        owned.purchase = new Date(purchase);
        owned.expiry = new Date(purchase + pack.validityDays * DAY);
        owned.method = method;
        owned.study = pack.studyPages;
        owned.html = pack.htmlDownloadPages;
        owned.pdf = pack.pdfDownloadPages;
        account.owned.add(owned);
        return owned;
    }

    /** Takes pages from the active packages that expire first; false when they don't hold enough. */
    static boolean spend(Account account, long now, int pages, char kind) {
        List<Owned> active = account.active(now);
        active.sort((a, b) -> a.expiry.compareTo(b.expiry));
        int left = 0;
        for (Owned owned : active) {
            left += kind == 's' ? owned.study : kind == 'h' ? owned.html : owned.pdf;
        }
        if (left < pages) {
            return false;
        }
        for (Owned owned : active) {
            int take;
            if (kind == 's') {
                take = Math.min(pages, owned.study);
                owned.study -= take;
            } else if (kind == 'h') {
                take = Math.min(pages, owned.html);
                owned.html -= take;
            } else {
                take = Math.min(pages, owned.pdf);
                owned.pdf -= take;
            }
            pages -= take;
        }
        return true;
    }

    /** The account an access token was issued to, or null for an unknown or expired token. */
    Account bearer(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        Grant grant = accessTokens.get(authorization.substring(7).trim());
        return grant == null || grant.expires < System.currentTimeMillis() ? null : grant.account;
    }

    /** Issues an access and a refresh token for the grant's user: [access, refresh]. */
    String[] issueTokens(Grant grant) {
        String access = secret();
        String refresh = secret();
        Grant accessGrant = copy(grant);
        accessGrant.expires = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
        accessTokens.put(access, accessGrant);
        refreshTokens.put(refresh, copy(grant));
        return new String[]{access, refresh};
    }

    private static Grant copy(Grant grant) {
        Grant copy = new Grant();
        copy.account = grant.account;
        copy.clientId = grant.clientId;
        copy.redirectUri = grant.redirectUri;
        copy.nonce = grant.nonce;
        copy.scope = grant.scope;
        return copy;
    }
}
