/*
 * Runs the library's network calls against the test backend under Robolectric, one real call class
 * at a time, and checks what each listener receives. Each test builds a call, gives it a recording
 * proxy from on(), fires it, then blocks in got/answer/first through Backend.await until that
 * proxy's first method call arrives. client() gives each identity its own CommunicationBase and
 * records every response's path and status; answered() polls those records for calls that take no
 * listener. newUser() registers a fresh account so that tests which change user state do not
 * depend on one another. Order matters: got() reads whichever proxy on() made last.
 */
package hu.priviren.base;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpResponseInterceptor;
import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;
import cz.msebera.android.httpclient.protocol.ExecutionContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import hu.priviren.Backend;
import hu.priviren.base.communication.MoodEngineBase;
import hu.priviren.base.communication.MoodEngineBaseNew;
import hu.priviren.base.communication.MoodEnginePlaylistModel;
import hu.priviren.base.communication.MoodEngineResultModel;
import hu.priviren.base.communication.listener.*;
import hu.priviren.base.communication.model.*;
import hu.priviren.base.communication.withouttoken.AnonymSignInCall;
import hu.priviren.base.communication.withouttoken.FacebookAuthTokenCall;
import hu.priviren.base.communication.withouttoken.FacebookSSOSignUpCall;
import hu.priviren.base.communication.withouttoken.GAAccountCall;
import hu.priviren.base.communication.withouttoken.ResetPasswordCall;
import hu.priviren.base.communication.withouttoken.SignInCall;
import hu.priviren.base.communication.withouttoken.SignUpCall.SignUpParameter;
import hu.priviren.base.communication.withtoken.*;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.communication.GetAdvertisementCall;
import hu.priviren.gaan.communication.ReportAdvertismentCall;
import hu.priviren.gaan.communication.SignUpCall;
import hu.priviren.gaan.communication.listener.GetAdvertisementCallListener;
import hu.priviren.gaan.communication.listener.ReportAdvertismentCallListener;
import hu.priviren.gaan.model.AdModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The library's calls sent to the backend stand-in through the real call
 * classes, checking what reaches each listener, with the error paths the calls handle.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * Password of every account made through signUp and newUser; the seeded demo account uses
     * Backend.PASSWORD instead.
     */
    private static final String PASSWORD = "secret1";
    /**
     * The id that signInCalls expects SSOExternalUserCall to report after signing in through
     * Facebook with it.
     */
    private static final String FACEBOOK_ID = "100000000000001";

    /**
     * Robolectric's application, passed as the context to every call and to each client.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** "path status" of every answer the test's clients got. */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Call list of the proxy that on() made last; got() and the last test read it, so each on()
     * call changes what they look at.
     */
    private List<Object[]> noted;

    /** A listener that notes each method called on it, with its arguments. */
    @SuppressWarnings("unchecked")
    private <T> T on(Class<T> type) {
        // A fresh list per proxy; the local copy keeps this proxy recording into its own list even
        // after noted is reassigned by a later on().
        final List<Object[]> calls = noted = new ArrayList<Object[]>();
        // The proxy implements only the given listener interface. It records each method's name
        // with its raw argument array and returns null, which suits the void listener methods used
        // here.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                calls.add(new Object[]{method.getName(), args});
                return null;
            }
        });
    }

    /** Waits for the last listener's first answer, checks its method and gives its arguments. */
    private Object[] got(String method) {
        // Captured before waiting, so the wait and the checks stay on this listener's list even if
        // another on() happens meanwhile.
        final List<Object[]> calls = noted;
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stops at the first recorded call; anything the same listener receives later is
                // never checked by got().
                return !calls.isEmpty();
            }
        });
        // On a mismatch the message shows the whole first call, name and arguments, e.g. a failure
        // method arriving where a success was expected.
        assertEquals(Arrays.deepToString(calls.get(0)), method, calls.get(0)[0]);
        // For a method without parameters the proxy gets a null argument array, so answer() and
        // first() fit only methods with at least one argument.
        return (Object[]) calls.get(0)[1];
    }

    private Object answer(String method) {
        // First argument only, e.g. the boolean that onAuthTokenSuccess was called with.
        return got(method)[0];
    }

    @SuppressWarnings("unchecked")
    private <T> T first(String method) {
        // Unchecked: the caller's declared type decides the cast, and a mismatch shows up as a
        // ClassCastException where the result is used. Chained uses need this.<Type>first(...) to
        // name the type.
        return (T) answer(method);
    }

    /** Waits until the stand-in has answered the action with 200 (for calls without listener). */
    private void answered(final String action) {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The recorded path has its query string cut off by client(). A non-200 answer
                // never matches, so the wait ends in Backend.await's 30-second timeout.
                return answers.contains("/Backdoor/RestAPI.svc/json/" + action + " 200");
            }
        });
    }

    /** A client of its own (not the process-wide one), noting the status of each answer. */
    private CommunicationBase client() {
        // A new, empty anonymous subclass on each call. The tests rely on each one keeping its own
        // token: refused.getToken() stays null even though demo has just signed in.
        CommunicationBase client = new CommunicationBase(context) {
        };
        ((AbstractHttpClient) client.getHttpClient()).addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(HttpResponse response, HttpContext http) {
                // The request URI is taken from the HTTP context of the exchange and stored with
                // everything after "?" removed, followed by a space and the status code.
                String uri = ((HttpRequest) http.getAttribute(ExecutionContext.HTTP_REQUEST)).getRequestLine().getUri();
                // answers is a synchronized list because interceptors run on the HTTP client's
                // worker threads while the test thread polls it.
                answers.add(uri.split("\\?")[0] + " " + response.getStatusLine().getStatusCode());
            }
        });
        return client;
    }

    private CommunicationBase signedIn(String user, String password) {
        CommunicationBase client = client();
        SignInCall call = new SignInCall(context, client, on(AuthTokenCallListener.class));
        call.setAuthData(user, password);
        call.call();
        // Only a first call of onAuthTokenSuccess with true passes. A refused password also
        // arrives through onAuthTokenSuccess, but with false.
        assertEquals(true, answer("onAuthTokenSuccess"));
        return client;
    }

    private int signUp(String name, String email) {
        SignUpParameter param = new SignUpParameter();
        param.setUsername(name);
        param.setEmail(email);
        param.setPassword(PASSWORD);
        param.setCulture("en");
        new SignUpCall(context, client(), param, on(SignUpCallListener.class)).call();
        // The code comes through the success method even when registration is refused: 0 for a new
        // account, and 5 when the user name is already taken, as signUpAndPasswordCalls checks.
        return (Integer) answer("signUpCallOnSuccess");
    }

    /** Registers a user of the test's own, so that its state is independent of other tests. */
    private String newUser() {
        // nanoTime keeps the name unique within the run, and the address is built from it, so
        // neither clashes with earlier registrations.
        String name = "u" + System.nanoTime();
        assertEquals(0, signUp(name, name + "@example.com"));
        return name;
    }

    /**
     * A mutable ArrayList, unlike Arrays.asList alone, so tests can remove items from it, as
     * myPlaylistCalls does with a playlist's tracks.
     */
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    @Test
    public void signInCalls() {
        CommunicationBase demo = signedIn(Backend.USER, Backend.PASSWORD);
        // The demo sign-in both marks the client authenticated and stores a token.
        assertTrue(demo.IsAuthenticated());
        assertNotNull(demo.getToken());

        CommunicationBase refused = client();
        SignInCall wrong = new SignInCall(context, refused, on(AuthTokenCallListener.class));
        wrong.setAuthData(Backend.USER, "wrong");
        wrong.call();
        // A wrong password is reported as onAuthTokenSuccess(false) and leaves the client without
        // a token.
        assertEquals(false, answer("onAuthTokenSuccess"));
        assertNull(refused.getToken());

        CommunicationBase anonym = client();
        new AnonymSignInCall(context, anonym, on(AuthTokenCallListener.class)).call();
        assertEquals(true, answer("onAuthTokenSuccess"));
        assertNotNull(anonym.getToken());
        // An anonymous sign-in gets a token yet IsAuthenticated() stays false, so having a token
        // and being authenticated are checked separately.
        assertFalse(anonym.IsAuthenticated());

        CommunicationBase facebook = client();
        new FacebookAuthTokenCall(context, facebook, FACEBOOK_ID, on(FacebookAuthTokenCallListener.class)).call();
        // The Facebook sign-in answers with the user name linked to that id; SSOExternalUserCall
        // on the same client then returns the id.
        assertEquals("fbdemo", answer("onFacebookAuthTokenSuccess"));
        assertTrue(facebook.IsAuthenticated());
        new SSOExternalUserCall(context, facebook, on(SSOExternalUserListener.class)).call();
        assertEquals(FACEBOOK_ID, answer("SSOExternalUserListeneOnSuccess"));
        new FacebookAuthTokenCall(context, client(), "1", on(FacebookAuthTokenCallListener.class)).call();
        // An id with no linked user arrives at the failure method with the message "token is
        // null".
        assertEquals("token is null", answer("onFacebookAuthTokenFailure"));

        // GAAccountCall takes no listener, so completion is detected from its recorded 200 answer.
        new GAAccountCall(context, anonym).call();
        answered("GAAccountCode");
    }

    @Test
    public void signUpAndPasswordCalls() {
        String name = newUser();
        // Same user name with a different address: refused with code 5, and the first registration
        // still signs in.
        assertEquals(5, signUp(name, "x" + name + "@example.com"));
        signedIn(name, PASSWORD);

        String facebookId = "9" + System.nanoTime();
        String facebookName = "f" + System.nanoTime();
        // The last argument is the Facebook id and the access token joined by "|", the same form
        // FacebookConnectCall takes.
        new FacebookSSOSignUpCall(context, client(), facebookName, facebookName + "@example.com",
                facebookId + "|access_token=t", on(FacebookSSOSignUpCallListener.class)).call();
        assertEquals(0, answer("onFacebookSSOSignUpCallSuccess"));
        new FacebookAuthTokenCall(context, client(), facebookId, on(FacebookAuthTokenCallListener.class)).call();
        // After the SSO sign-up, signing in with the new Facebook id answers with the name given
        // at sign-up.
        assertEquals(facebookName, answer("onFacebookAuthTokenSuccess"));

        ResetPasswordCall reset = new ResetPasswordCall(context, client(), on(ResetPasswordListener.class));
        reset.setEmail(name + "@example.com");
        reset.call();
        // Both results come through the success method: 0 for a registered address, 1 for an
        // unknown one.
        assertEquals(0, answer("resetPasswordOnSuccess"));
        reset = new ResetPasswordCall(context, client(), on(ResetPasswordListener.class));
        reset.setEmail("nobody" + name + "@example.com");
        reset.call();
        assertEquals(1, answer("resetPasswordOnSuccess"));

        CommunicationBase user = signedIn(name, PASSWORD);
        new ChangePasswordCall(context, user, "wrong1", "secret2", on(ChangePasswordCallListener.class)).call();
        // A wrong old password gives 1 and the right one gives 0, both through the success method.
        // Signing in with the new password afterwards proves the change was stored.
        assertEquals(1, answer("changePasswordCallOnSuccess"));
        new ChangePasswordCall(context, user, PASSWORD, "secret2", on(ChangePasswordCallListener.class)).call();
        assertEquals(0, answer("changePasswordCallOnSuccess"));
        signedIn(name, "secret2");
    }

    @Test
    public void profileSettingsAndFacebookConnectCalls() {
        String name = newUser();
        CommunicationBase user = signedIn(name, PASSWORD);
        new ProfileCall(context, user, on(ProfileCallListener.class)).call();
        // The fresh account's profile holds the nick name and address that newUser registered.
        ProfileModel profile = first("profileCallOnSuccess");
        assertEquals(name, profile.getNickName());
        assertEquals(name + "@example.com", profile.getEmailAddress());

        profile.setFirstName("Ada");
        new SaveMySettingsCall(context, user, on(SaveMySettingsCallListener.class)).save(profile);
        got("saveMySettingsCallOnSuccess");
        // "%60d" pads 0 to 60 characters, so the last name is 61 characters long. The save is
        // rejected with "LastNameIsTooLong", and the re-read profile keeps the first name from the
        // earlier save and a null last name.
        profile.setLastName("L" + String.format("%60d", 0));
        new SaveMySettingsCall(context, user, on(SaveMySettingsCallListener.class)).save(profile);
        assertEquals("LastNameIsTooLong", answer("saveMySettingsCallOnFailure"));
        new ProfileCall(context, user, on(ProfileCallListener.class)).call();
        profile = first("profileCallOnSuccess");
        assertEquals("Ada", profile.getFirstName());
        assertNull(profile.getLastName());

        new SetMyUICultureCall(context, user, "de", on(SetMyUICultureCallListener.class)).call();
        // The culture comes back still in JSON quotes: "\"de\"" rather than "de".
        assertEquals("\"de\"", answer("setMyUICultureCallOnSuccess"));

        String facebookId = "8" + System.nanoTime();
        // Connecting makes SSOExternalUserCall report the new id. After disconnecting it reports
        // an empty string, not null.
        new FacebookConnectCall(context, user, facebookId + "|access_token=t", on(FacebookConnectCallListener.class)).call();
        assertEquals(true, answer("facebookConnectCallOnSuccess"));
        new SSOExternalUserCall(context, user, on(SSOExternalUserListener.class)).call();
        assertEquals(facebookId, answer("SSOExternalUserListeneOnSuccess"));
        new FacebookDisconnectCall(context, user, on(FacebookDisconnectCallListener.class)).call();
        assertEquals(true, answer("facebookDisconnectCallOnSuccess"));
        new SSOExternalUserCall(context, user, on(SSOExternalUserListener.class)).call();
        assertEquals("", answer("SSOExternalUserListeneOnSuccess"));
    }

    @Test
    public void searchCalls() {
        CommunicationBase demo = signedIn(Backend.USER, Backend.PASSWORD);
        // Asks for two hits starting at 1 with a head. The head's count is the total number of
        // hits, which must exceed the two returned.
        new NewTrackSearchCall(context, demo, on(NewTrackSearchCallListener.class))
                .searchWithHeadAndImageArtistAndAlbum("bloom", 1, 2, 256);
        SearchResultModel page = first("trackSearchCallOnSuccess");
        int count = page.getHead().getCount();
        assertTrue(count > 2);
        assertEquals(2, page.getResult().size());
        assertTrue(page.getResult().get(0).getImageUrl().startsWith("https://"));
        // Starting at 3 and asking for up to 100 returns every hit not on the first page, and
        // calls without "Head" in the name bring no head. With 5 hits in total, e.g., the pages
        // hold 2 and then 3.
        new NewTrackSearchCall(context, demo, on(NewTrackSearchCallListener.class)).searchWithArtistAndAlbum("bloom", 3, 100);
        page = first("trackSearchCallOnSuccess");
        assertNull(page.getHead());
        assertEquals(count - 2, page.getResult().size());

        new NewAlbumSearchCall(context, demo, on(NewAlbumSearchCallListener.class)).searchWithHeadAndImageArtist("copper", 1, 10, 256);
        page = first("albumSearchCallOnSuccess");
        assertEquals(2, page.getHead().getCount());
        assertEquals("Copper Lines", page.getResult().get(0).getArtist().get(0).getName());
        new NewArtistSearchCall(context, demo, on(NewArtistSearchCallListener.class)).searchWithHeadAndImage("static", 1, 10, 256);
        page = first("artistSearchCallOnSuccess");
        assertEquals(1, page.getHead().getCount());
        assertEquals("Static Bloom", page.getResult().get(0).getName());
        assertNotNull(page.getResult().get(0).getImageUrl());

        // The older search calls answer with plain NamedEntityModel lists instead of a
        // SearchResultModel.
        new TrackSearchCall(context, demo, on(TrackSearchCallListener.class)).search("signal", 0, 10);
        assertEquals("Signal Fire", this.<List<NamedEntityModel>>first("trackSearchCallOnSuccess").get(0).getName());
        new AlbumSearchCall(context, demo, on(AlbumSearchCallListener.class)).search("cold", 0, 10);
        assertEquals("al-harbour", this.<List<NamedEntityModel>>first("albumSearchCallOnSuccess").get(0).getUid());
        new ArtistSearchCall(context, demo, on(ArtistSearchCallListener.class)).search("velvet", 0, 10);
        assertEquals("Velvet Hours", this.<List<NamedEntityModel>>first("artistSearchCallOnSuccess").get(0).getName());
    }

    @Test
    public void albumArtistAndTrackCalls() {
        CommunicationBase demo = signedIn(Backend.USER, Backend.PASSWORD);
        // Album, artist and track uids such as "al-rust" are fixed records in the backend's data,
        // so these counts and names stay the same from run to run.
        new AlbumInfoCall(context, demo, "al-rust", on(AlbumInfoCallListener.class)).call();
        AlbumModel album = first("albumInfoCallOnSuccess");
        assertEquals("Rust and Signal", album.getName());
        assertEquals(2016, album.getReleaseYear());
        assertEquals(4, album.getTracks().size());
        assertEquals("Copper Lines", album.getArtists().get(0).getName());
        new AlbumTrackListCall(context, demo, "al-rust", on(AlbumTrackListListener.class)).call();
        List<TrackModel> tracks = first("albumTrackCallOnSuccess");
        assertEquals(4, tracks.size());
        assertEquals("Iron Morning", tracks.get(0).getName());
        assertEquals("ar-copper", tracks.get(0).getArtists().get(0).getUid());

        new ArtistInfoCall(context, demo, "ar-copper", on(ArtistInfoCallListener.class)).call();
        ArtistModel artist = first("artistInfoCallOnSuccess");
        assertEquals("Copper Lines", artist.getName());
        assertEquals(2, artist.getAlbums().size());
        assertEquals(7, artist.getTracks().size());
        new SimiliarArtistCall(context, demo, "ar-copper", on(SimiliarArtistCallListener.class)).call();
        List<ArtistModel> similar = first("similiarArtistCallOnSuccess");
        // The probe is built from a uid and a null name, so this check passes only if ArtistModel
        // equality matches on the uid. The next line checks that the artist itself is not among
        // its similar artists.
        assertTrue(similar.contains(new ArtistModel("ar-northwind", null)));
        assertFalse(similar.contains(artist));

        GetTrackDescriptionsCall descriptions = new GetTrackDescriptionsCall(context, demo, on(GetTrackDescriptionsListener.class));
        // Descriptions come back in request order: t-17 first, t-01 second.
        descriptions.setTracks(list(new TrackModel("t-17"), new TrackModel("t-01")));
        descriptions.call();
        tracks = first("GetTrackDescriptionsSuccess");
        assertEquals("Night Bloom", tracks.get(0).getName());
        assertEquals("Pulse Garden", tracks.get(0).getArtists().get(0).getName());
        assertEquals("Iron Morning", tracks.get(1).getName());

        // The picture call is built through a static factory rather than a constructor.
        ModelBasePictureCall.GetArtistPictureCall(context, demo, list("ar-blue"), on(ModelBasePictureCallListener.class)).call();
        ModelBasePictureModel picture = this.<List<ModelBasePictureModel>>first("modelBasePictureCallListenerOnSuccess").get(0);
        assertEquals("ar-blue", picture.getUid());
        assertTrue(picture.getPictureUrl().startsWith("https://"));
    }

    /**
     * Fetches the user's opinion on one entity and checks both flags. The listener's second
     * argument must be the same OpinionType the call was made with.
     */
    private void assertOpinion(CommunicationBase user, String uid, OpinionType type, boolean liked, boolean banned) {
        OpinionsCall.getInstance(context, user, uid, type, on(OpinionsCallListener.class)).call();
        Object[] answer = got("opinionsCallOnSuccess");
        // Unchecked cast of the first listener argument; only its first entry is checked.
        OpinionModel opinion = ((List<OpinionModel>) answer[0]).get(0);
        assertEquals(type, answer[1]);
        assertEquals(uid, opinion.getEntityUID());
        assertEquals(liked, opinion.isLiked());
        assertEquals(banned, opinion.isBanned());
    }

    @Test
    public void opinionCalls() {
        CommunicationBase user = signedIn(newUser(), PASSWORD);
        // Indexed by ordinal, so the entries follow OpinionType's declaration order, one per
        // value; an added enum value would index past this array.
        String[] uids = {"ar-blue", "al-rust", "t-01", "g-jazz", "m-rainy"};
        for (OpinionType type : OpinionType.values()) {
            String uid = uids[type.ordinal()];
            LikeCall.getInstance(context, user, uid, type, on(LikeCallListener.class)).call();
            // Each action answers with (true, type). The states read back after each step are
            // liked, then neither, then banned only, then neither.
            assertArrayEquals(new Object[]{true, type}, got("likeCallOnSuccess"));
            assertOpinion(user, uid, type, true, false);
            UnlikeCall.getInstance(context, user, uid, type, on(UnlikeCallListener.class)).call();
            assertArrayEquals(new Object[]{true, type}, got("unLikeCallOnSuccess"));
            assertOpinion(user, uid, type, false, false);
            BanCall.getInstance(context, user, uid, type, on(BanCallListener.class)).call();
            assertArrayEquals(new Object[]{true, type}, got("banCallOnSuccess"));
            assertOpinion(user, uid, type, false, true);
            UnbanCall.getInstance(context, user, uid, type, on(UnbanCallListener.class)).call();
            assertArrayEquals(new Object[]{true, type}, got("unBanCallOnSuccess"));
            assertOpinion(user, uid, type, false, false);
        }
    }

    @Test
    public void favouriteCalls() {
        CommunicationBase user = signedIn(newUser(), PASSWORD);
        // A null entry skips that type: nothing is liked for it and no favourites list for it is
        // checked.
        String[] uids = {"ar-velvet", "al-paper", "t-09", null, "m-deep"};
        for (OpinionType type : OpinionType.values()) {
            if (uids[type.ordinal()] != null) {
                LikeCall.getInstance(context, user, uids[type.ordinal()], type, on(LikeCallListener.class)).call();
                got("likeCallOnSuccess");
            }
        }
        new MyFavoriteArtistsCall(context, user, on(MyFavoriteArtistsCallListener.class)).call();
        // Each favourites list must start with the entity liked for that type.
        ArtistModel artist = this.<List<ArtistModel>>first("myFavoriteArtistsCallOnSuccess").get(0);
        assertEquals("ar-velvet", artist.getUid());
        assertNotNull(artist.getImageUrl());
        new MyFavoriteAlbumsCall(context, user, on(MyFavoriteAlbumsCallListener.class)).call();
        assertEquals("al-paper", this.<List<AlbumModel>>first("myFavoriteAlbumsCallOnSuccess").get(0).getUid());
        new MyFavoriteTracksCall(context, user, on(MyFavoriteTracksCallListener.class)).call();
        assertEquals("t-09", this.<List<TrackModel>>first("myFavoriteTracksCallOnSuccess").get(0).getUid());
        new MyFavoriteMoodsCall(context, user, on(MyFavoriteMoodsCallListener.class)).call();
        assertEquals("m-deep", this.<List<MoodItemModel>>first("myFavoriteMoodsCallOnSuccess").get(0).getUid());
    }

    @Test
    public void myPlaylistCalls() {
        CommunicationBase user = signedIn(newUser(), PASSWORD);
        PlaylistModel playlist = new PlaylistModel();
        playlist.setName("Road");
        playlist.setTracks(list(new PlaylistTrackModel("t-01"), new PlaylistTrackModel("t-08")));
        // Saving without a uid creates the playlist and returns its new uid. Saving again with
        // that uid set updates the same playlist and returns the same uid.
        new SaveMyPlaylistCall(context, user, playlist, on(SaveMyPlaylistCallListener.class)).call();
        String uid = first("saveMyPlaylistCallOnSuccess");
        playlist.setUid(uid);
        playlist.setName("Road trip");
        playlist.getTracks().remove(0);
        new SaveMyPlaylistCall(context, user, playlist, on(SaveMyPlaylistCallListener.class)).call();
        assertEquals(uid, answer("saveMyPlaylistCallOnSuccess"));

        new MyPlaylistsCall(context, user, on(MyPlaylistsCallListener.class)).call();
        List<PlaylistModel> playlists = first("myPlaylistsCallOnSuccess");
        // One playlist, not two, proves the second save updated the first instead of adding a
        // copy; after the first track's removal only the second track, "Cold Harbour", is left.
        assertEquals(1, playlists.size());
        assertEquals("Road trip", playlists.get(0).getName());
        new MyPlaylistCall(context, user, uid, on(MyPlaylistCallListener.class)).call();
        playlist = first("myPlaylistCallOnSuccess");
        assertEquals(1, playlist.getTracks().size());
        assertEquals("Cold Harbour", playlist.getTracks().get(0).getName());

        // Unlike most calls, the listener comes before the uid here; deletion is then checked by
        // listing again and getting an empty list.
        new DeleteMyPlaylistCall(context, user, on(DeleteMyPlaylistCallListener.class), uid).call();
        got("deleteMyPlaylistCallOnSuccess");
        new MyPlaylistsCall(context, user, on(MyPlaylistsCallListener.class)).call();
        assertTrue(this.<List<PlaylistModel>>first("myPlaylistsCallOnSuccess").isEmpty());
    }

    @Test
    public void myMoodCalls() {
        CommunicationBase user = signedIn(newUser(), PASSWORD);
        MoodItemModel mood = new MoodItemModel();
        mood.setArtists(list(new ArtistModel("ar-blue", "Blue Meridian Trio")));
        mood.setGenres(list(new GenreModel("g-jazz", "Jazz")));
        new SaveMyMoodCall(context, user, mood, on(SaveMyMoodCallListener.class)).call();
        // The backend assigns the new mood's uid and returns it through the success method.
        String uid = first("saveMyMoodCallOnSuccess");

        new MyMoodsCall(context, user, on(MyMoodsCallListener.class)).call();
        List<MoodItemModel> moods = first("getMyMoodsCallonSuccess");
        assertEquals(1, moods.size());
        assertEquals(uid, moods.get(0).getUid());
        assertEquals("ar-blue", moods.get(0).getArtists().get(0).getUid());
        assertEquals("g-jazz", moods.get(0).getGenres().get(0).getUid());

        new DeleteMyMoodCall(context, user, on(DeleteMyMoodCallListener.class), uid).call();
        got("deleteMyMoodCallOnSuccess");
        new MyMoodsCall(context, user, on(MyMoodsCallListener.class)).call();
        // Deleting the only mood leaves the user's mood list empty.
        assertTrue(this.<List<MoodItemModel>>first("getMyMoodsCallonSuccess").isEmpty());
    }

    @Test
    public void featuredMoodAndPlaylistCalls() {
        CommunicationBase demo = signedIn(Backend.USER, Backend.PASSWORD);
        // The category kind is passed as a plain string; each kind gives a differently sized list.
        new CategoryCall(context, demo, "FeaturedMood", on(CategoryCallListener.class)).call();
        List<CategoryItemModel> categories = first("categoryCallOnSuccess");
        assertEquals(3, categories.size());
        new CategoryCall(context, demo, "FeaturedPlaylist", on(CategoryCallListener.class)).call();
        assertEquals(2, this.<List<CategoryItemModel>>first("categoryCallOnSuccess").size());
        new FeaturedMoodCall(context, demo, categories.get(0).getUid(), on(FeaturedMoodCallListener.class)).call();
        MoodItemModel mood = this.<List<MoodItemModel>>first("featuredMoodCallOnSuccess").get(0);
        assertEquals("Rainy Window", mood.getName());
        assertEquals(2, mood.getArtists().size());

        new FeaturedPlaylistByCategoryUidCall(context, demo, "c-energy", on(FeaturedPlaylistCallListener.class)).call();
        List<PlaylistModel> playlists = first("featuredPlaylistCallOnSuccess");
        assertEquals("Gym Floor", playlists.get(0).getName());
        assertEquals(2, playlists.size());
        new FeaturedPlaylistGenreCategoryCall(context, demo, on(FeaturedPlaylistGenreCategoryCallListener.class)).call();
        assertEquals(3, this.<List<NamedEntityModel>>first("featuredPlaylistGenreCategoryCallOnSuccess").size());
        new PlaylistsByGenreUidCall(context, demo, "g-jazz", on(FeaturedPlaylistByGenreUidCallListener.class)).call();
        playlists = first("featuredPlaylistByGenreUidCallOnSuccess");
        assertEquals(1, playlists.size());
        assertEquals("pl-sunday", playlists.get(0).getUid());
        new FeaturedPlaylistTrackCall(context, demo, "pl-sunday", on(FeaturedPlaylistTrackListener.class)).call();
        PlaylistModel sunday = first("featuredPlaylistTrackCallOnSuccess");
        assertEquals("Sunday Slow", sunday.getName());
        assertEquals(6, sunday.getTracks().size());
        assertEquals("t-14", sunday.getTracks().get(0).getUid());
        // FeaturedPlaylistCall answers through MyPlaylistsCallListener, so its success method is
        // myPlaylistsCallOnSuccess.
        new FeaturedPlaylistCall(context, demo, on(MyPlaylistsCallListener.class)).call();
        playlists = first("myPlaylistsCallOnSuccess");
        assertEquals(4, playlists.size());
        assertEquals(6, playlists.get(0).getTracks().size());

        new AllGenreCall(context, demo, on(AllGenreCallListener.class)).call();
        List<GenreModel> genres = first("allGenreCallOnSuccess");
        assertEquals(3, genres.size());
        assertEquals("ext-g-rock", genres.get(0).getExternalUid());
    }

    @Test
    public void homeCalls() {
        CommunicationBase demo = signedIn(Backend.USER, Backend.PASSWORD);
        new GetHomeContentCall(context, demo, on(GetHomeContentCallListener.class)).call();
        // The success method gets three lists: albums at index 0, moods at 1 and albums again at
        // 2.
        Object[] home = got("onGetHomeContentCallSuccess");
        assertEquals("Split Circuit", ((List<AlbumModel>) home[0]).get(0).getName());
        assertEquals(4, ((List<MoodItemModel>) home[1]).size());
        assertEquals(6, ((List<AlbumModel>) home[2]).size());
        new GetHomeMoodsCall(context, demo, 1, on(GetHomeMoodsCallListener.class)).call();
        // A list of mood groups: three groups, the second holding a single mood.
        List<List<MoodItemModel>> groups = first("onGetHomeMoodsCallSuccess");
        assertEquals(3, groups.size());
        assertEquals("Rainy Window", groups.get(0).get(0).getName());
        assertEquals(1, groups.get(1).size());

        BannerCall banners = new BannerCall(context, demo, "Top", on(BannerCallListener.class));
        // The image size is set before call().
        banners.setImageSize(600, 200);
        banners.call();
        List<BannerDataModel> banner = first("bannerCallOnSuccess");
        assertEquals(3, banner.size());
        assertEquals("https://service.example/news", banner.get(0).getLinkUrl());
        assertEquals("Night Drive", banner.get(1).getMoodItem().getName());
    }

    @Test
    public void playbackCalls() {
        CommunicationBase user = signedIn(newUser(), PASSWORD);
        // AudioStreamItemCall.call() returns its result directly, with no listener; a failed
        // request comes back as an error string on the model, not as an exception.
        AudioStreamModel stream = new AudioStreamItemCall(context, user, "t-01").call();
        assertNull(stream.getError());
        assertEquals("https://service.example/stream/t-01.wav", stream.getStreamUrl());
        assertEquals(214000, stream.getLengthInMilliSec());
        for (int i = 0; i < 12; i++) {
            // Each missing track gives "Http status error :404" as the error, twelve times in a
            // row, before the request on the next line is tried.
            assertEquals("Http status error :404", new AudioStreamItemCall(context, user, "none").call().getError());
        }
        assertNull("refused streams leave the connections free", new AudioStreamItemCall(context, user, "t-01").call().getError());
        // No listener here either, so completion is detected from the recorded 200.
        new RegisterTrackPlaylogEventCall(context, user, "t-01", RegisterTrackPlaylogEventCall.PLAY).call();
        answered("RegisterTrackPlaylogEvent");

        // The engine's calls return directly and keep state between them. Given a start track S
        // and a list T0..T9, skip goes to T0, the playlist shows S played and T1 next, back
        // returns to S, jump(2) goes to T1, and a completed track moves on to T2.
        MoodEngineBaseNew engine = MoodEngineBaseNew.getInstance(context);
        MoodEngineResultModel start = engine.initArtistMood(user.getToken(), "ar-copper");
        assertTrue(start.isSuccess());
        assertEquals("ar-copper", start.getCurrentTrack().getArtists().get(0).getUid());
        assertTrue(start.getAudioStream().getStreamUrl().endsWith(start.getCurrentTrack().getUid() + ".wav"));
        assertEquals(10, start.getTrackList().size());
        assertEquals(start.getTrackList().get(0).getUid(), engine.getEngineSkip().getCurrentTrack().getUid());
        MoodEnginePlaylistModel playlist = engine.getPlaylist();
        assertTrue(playlist.isSuccess());
        assertEquals(start.getCurrentTrack().getUid(), playlist.getPlayedTrackList().get(0).getUid());
        assertEquals(start.getTrackList().get(1).getUid(), playlist.getTrackList().get(0).getUid());
        assertEquals(start.getCurrentTrack().getUid(), engine.getEngineBack().getCurrentTrack().getUid());
        assertEquals(start.getTrackList().get(1).getUid(), engine.getEngineJump(2).getCurrentTrack().getUid());
        MoodEngineResultModel completed = engine.getEngineTrackCompleted();
        assertEquals(start.getTrackList().get(2).getUid(), completed.getCurrentTrack().getUid());
        assertNotNull(completed.getAudioStream().getStreamUrl());
        // A token the backend does not know comes back as an unsuccessful result with status 401,
        // not as an exception.
        MoodEngineResultModel refused = engine.initArtistMood("stale", "ar-copper");
        assertFalse(refused.isSuccess());
        assertEquals(401, refused.getHttpStatusCode());

        // The older engine reports each step as a boolean. After one skip its playlist holds one
        // played track and ten upcoming ones, and only keep-alive answers false here.
        MoodEngineBase older = MoodEngineBase.getInstance(context);
        assertTrue(older.getArtistMoodEngineUID(context, user.getToken(), "ar-copper"));
        assertTrue(older.getEngineSkip());
        NowPlayingPlaylistModel nowPlaying = older.getPlaylist();
        assertEquals(1, nowPlaying.getLastTracks().size());
        assertEquals(10, nowPlaying.getNextTracks().size());
        assertTrue(older.getEngineTrackCompleted());
        assertTrue(older.getEngineRelease());
        assertFalse(older.getEngineKeepAlive());

        // The ad comes back as an AdModel with its uid, a frequency of 4 and a stream URL ending
        // in ".wav"; reporting it passes that uid and the same last argument again.
        new GetAdvertisementCall(context, user, on(GetAdvertisementCallListener.class)).getData("ar-copper", "ARTISTMOOD", "c1");
        AdModel ad = first("advertisementCallOnSuccess");
        assertEquals("ad-premium", ad.getUid());
        assertEquals(4, ad.getFrequency());
        assertTrue(ad.getAdUrl().endsWith(".wav"));
        new ReportAdvertismentCall(context, user, on(ReportAdvertismentCallListener.class)).report(ad.getUid(), "c1");
        got("reportAdvertisementCallOnSuccess");
    }

    @Test
    public void anHttpErrorReachesTheFailureMethod() throws Exception {
        // A token set by hand without signing in makes the backend answer 401, which reaches the
        // failure method as "Unauthorized".
        CommunicationBase stale = client();
        stale.setToken("stale");
        new ProfileCall(context, stale, on(ProfileCallListener.class)).call();
        assertEquals("Unauthorized", answer("profileCallOnFailure"));

        // So does a body that does not parse, and nothing else does.
        ProfileCall profile = new ProfileCall(context, stale, on(ProfileCallListener.class));
        ((JsonHttpResponseHandler) profile.getResponseHandler()).onSuccess(200, new Header[0], new JSONObject("{\"IsMale\":\"maybe\"}"));
        // onSuccess was called on the test thread, so noted can be read at once without waiting.
        // Exactly one call means the parse failure produced no success call as well.
        assertEquals(1, noted.size());
        assertEquals("profileCallOnFailure", noted.get(0)[0]);
        // A body holding only a Token also ends in the failure method, and nothing else is called.
        FacebookAuthTokenCall facebook = new FacebookAuthTokenCall(context, stale, FACEBOOK_ID, on(FacebookAuthTokenCallListener.class));
        ((JsonHttpResponseHandler) facebook.getResponseHandler()).onSuccess(200, new Header[0], new JSONObject("{\"Token\":\"t\"}"));
        assertEquals(1, noted.size());
        assertEquals("onFacebookAuthTokenFailure", noted.get(0)[0]);
    }
}
