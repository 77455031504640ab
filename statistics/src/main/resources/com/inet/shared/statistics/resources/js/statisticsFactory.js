/* Statistics client: service calls, messages and the HTML fragments of the plug-in. */
(function( w ) {
    var S = w.statistics = w.statistics || {};
    // absolute without user info: fetch refuses URLs with credentials (a page opened as http://user:pw@host/)
    S.path = location.origin + '/statistics';
    S.fragments = [ 'statisticentry.html', 'statisticdatacontainer.html', 'chartcontainer.html', 'tablecontainer.html',
                    'descriptioncontainer.html', 'summarycontainer.html', 'externallinks.html' ];
    var cache = {};

    S.msg = function( key ) {
        var text = ( w.i18n || {} )[key], args = arguments;
        if( text == null ) {
            return key;
        }
        return String( text ).replace( /\{(\d+)\}/g, function( m, i ) {
            return args[+i + 1] != null ? args[+i + 1] : m;
        } );
    };

    S.esc = function( s ) {
        return String( s == null ? '' : s ).replace( /[&<>"']/g, function( c ) {
            return '&#' + c.charCodeAt( 0 ) + ';';
        } );
    };

    // POST <path>/<method> with a JSON body; a 400 answer carries {"error": message}
    S.call = function( method, param ) {
        return fetch( S.path + '/' + method, { method: 'POST', credentials: 'same-origin',
            headers: { 'Content-Type': 'application/json' }, body: JSON.stringify( param || {} ) } ).then( function( r ) {
            return r.text().then( function( t ) {
                var d = null;
                try { d = t ? JSON.parse( t ) : null; } catch( e ) { d = null; }
                if( !r.ok ) {
                    throw new Error( d && d.error || ( r.status + ' ' + r.statusText ) );
                }
                return d;
            } );
        } );
    };
    S.loadEntries = function() {
        return S.call( 'statistics_loadstatisticentries' );
    };
    S.loadEntryDetails = function( id ) {
        return S.call( 'statistics_loadstatisticentrydetails', { statisticsEntryId: id } );
    };
    S.loadContainer = function( id, settings ) {
        return S.call( 'statistics_loaddatacontainerdetails', { containerid: id, filtersettings: settings || {} } );
    };

    // the fragments are the combined files of the plug-in, loaded once
    S.ready = Promise.all( S.fragments.map( function( name ) {
        return fetch( S.path + '/' + name, { credentials: 'same-origin' } ).then( function( r ) {
            if( !r.ok ) {
                throw new Error( name + ': ' + r.status );
            }
            return r.text();
        } ).then( function( t ) {
            cache[name] = t;
        } );
    } ) );

    // an element from a fragment, {{key}} replaced by the escaped value
    S.frag = function( name, data ) {
        var html = ( cache[name] || '<div></div>' ).replace( /\{\{(\w+)\}\}/g, function( m, k ) {
            return S.esc( data && data[k] );
        } );
        var t = document.createElement( 'template' );
        t.innerHTML = html.trim();
        return t.content.firstElementChild;
    };
    S.part = function( el, role ) {
        return el.querySelector( '[data-role="' + role + '"]' );
    };
    S.error = function( el, e ) {
        var d = document.createElement( 'div' );
        d.className = 'st-error';
        d.textContent = e && e.message || String( e );
        el.appendChild( d );
    };
})( window );
