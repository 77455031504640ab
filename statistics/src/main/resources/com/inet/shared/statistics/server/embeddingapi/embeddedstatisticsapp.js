/* Embedded statistics: one entry (data-entryid) or one data container (data-datacontainerid), reloaded every data-reload seconds. */
(function( w ) {
    var S = w.statistics;
    document.addEventListener( 'DOMContentLoaded', function() {
        var el = document.getElementById( 'statistics-embedded' );
        if( !el ) {
            return;
        }
        var d = el.dataset;
        S.ready.then( function() {
            if( d.entryid ) {
                return S.loadEntries().then( function( res ) {
                    var name = null;
                    ( res && res.entries || [] ).forEach( function( e ) {
                        if( e.id === d.entryid.toLowerCase() ) {
                            name = e.name;
                        }
                    } );
                    S.openEntry( el, d.entryid, name, true );
                } );
            }
            var box = S.openContainer( el, d.datacontainerid, d.title, {}, true ), sec = parseInt( d.reload, 10 );
            if( sec > 0 ) {
                setInterval( box.reload, sec * 1000 );
            }
        } ).catch( function( e ) {
            S.error( el, e );
        } );
    } );
})( window );
